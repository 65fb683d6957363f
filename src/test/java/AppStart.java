/*
 * Starts the in-process test backend, then launches the app's launcher activity under Robolectric.
 * It keeps following each activity the current one starts, until none starts within the wait or 30
 * seconds pass. After a further settling time it prints the class of the last activity and a tree
 * of its visible views with their resource entry names and texts. It prints a showing dialog the
 * same way, then stops the backend.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendServer;
import testsupport.TestBackend;

/**
 * The start command (README, "Start"): the backend stand-in in-process, then the manifest's
 * application and launcher activity, followed through the activities they start until the
 * screens settle; prints the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity top = null;
        // The limit is checked only between activities, so a single step can overrun it by its
        // whole inner wait.
        long deadline = System.currentTimeMillis() + 30000;
        while (intent != null && System.currentTimeMillis() < deadline) {
            top = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Up to 100 rounds, each 100 ms of looper time plus 50 ms of real sleep, wait for a
            // started activity so background threads can deliver their results; when none starts,
            // intent stays null and the outer loop ends.
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Twenty more rounds let the last screen finish loading before it is printed.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("screen: " + top.getClass().getName());
        print(top.getWindow().getDecorView(), top.getResources(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on top:");
            print(dialog.getWindow().getDecorView(), top.getResources(), "");
        }
        backend.stop();
    }

    private static void print(View view, Resources res, String indent) {
        // A view that isn't shown, or has no visible area, is skipped along with its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        // An id with no resource entry prints as an empty name instead of failing.
        try {
            if (view.getId() != View.NO_ID) {
                id = res.getResourceEntryName(view.getId());
            }
        } catch (Resources.NotFoundException ignored) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, indent + "  ");
            }
        }
    }
}
