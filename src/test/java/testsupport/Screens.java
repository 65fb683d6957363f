package testsupport;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sd.huolient.beans.ConfigBean;

import org.robolectric.RuntimeEnvironment;

import app.network.ApiService2;
import app.session.AppSession;

/** The config as the splash screen loads and stores it, and a text lookup on the screens. */
public final class Screens {

    /** Starts the stand-in if needed, then loads and stores its config, as the splash screen does. */
    public static void loadConfig() throws Exception {
        TestBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigBean config = TestBackend.call(o -> ApiService2.getConfig(app, o));
        assertNotNull("the config did not load", config);
        AppSession.setConfig(app, config);
    }

    /** The shown TextView under root whose text is exactly text, or null. */
    public static TextView findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
