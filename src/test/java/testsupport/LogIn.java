package testsupport;

import android.app.Activity;
import android.widget.EditText;

import com.sd.huolient.R;
import com.sd.huolient.user.UserRegisterActivity;

import org.robolectric.Robolectric;

/** Logs in through the app's login screen, as a user would, before a test's own steps. */
public final class LogIn {

    public static void as(String mobile, String password) throws Exception {
        Activity login = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(login::isFinishing);
    }
}
