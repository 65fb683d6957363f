/*
 * Robolectric tests that drive UserRegisterActivity and TermsActivity against a test backend
 * started once for the class. The helpers type into the screen's fields and request an SMS code.
 * They then wait until the backend has recorded a code for that number, so the test can read it
 * back and type it in. The registration tests press OK, catch the TermsActivity launch and reply
 * to it by hand. Then they wait for the register screen to finish and check what AppSession
 * stored. The login and reset tests depend on accounts the backend already holds under uids 8 and
 * 10.
 */
package com.sd.huolient.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.sd.huolient.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.session.AppSession;
import backend.BackendServer;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() {
        backend = TestBackend.start();
    }

    /**
     * Casts without a check, so the id must name an EditText in the activity's layout.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void requestCode(Activity activity, String mobile) throws Exception {
        type(activity, R.id.phone_number, mobile);
        // Sending the code goes through the backend asynchronously, so the next line polls until
        // the backend holds a code for this number; reading it earlier would give null.
        activity.findViewById(R.id.get_verify_code).performClick();
        TestBackend.idleUntil(() -> backend.verificationCode(mobile) != null);
    }

    @Test
    public void registerWithCodeAfterTheTerms() throws Exception {
        Activity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Switches the screen to registration first; in this mode OK leads to the terms screen
        // below.
        activity.findViewById(R.id.user_register).performClick();
        requestCode(activity, "13900000001");
        type(activity, R.id.verify_code, backend.verificationCode("13900000001"));
        type(activity, R.id.password, "secret1");
        activity.findViewById(R.id.ok).performClick();

        // In registration, OK starts TermsActivity for a result instead of registering at once;
        // the test takes that intent and answers RESULT_OK on the next lines, which lets the
        // registration request go out.
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        shadowOf(activity).receiveResult(terms, Activity.RESULT_OK, null);
        // The registration call is asynchronous, so the test waits for finish() before reading the
        // result code and the session.
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The username here is the one the backend gives the new account, read back from
        // AppSession.
        assertEquals("用户0001", AppSession.getUsername(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void logIn() throws Exception {
        Activity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Without touching the mode buttons the screen logs in with phone and password only, and
        // no code is needed.
        type(activity, R.id.phone_number, "13800000008");
        type(activity, R.id.password, "123456");
        activity.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(activity::isFinishing);
        assertEquals("8", AppSession.getUid(RuntimeEnvironment.getApplication()));
        assertEquals("晴天小鱼", AppSession.getCachedUserInfo(RuntimeEnvironment.getApplication()).getUsername());
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        Activity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        // Switches to password reset, which, like registration, needs a code.
        activity.findViewById(R.id.user_forget_password).performClick();
        requestCode(activity, "13800000010");
        type(activity, R.id.verify_code, backend.verificationCode("13800000010"));
        type(activity, R.id.password, "newpass");
        activity.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(activity::isFinishing);

        // A fresh screen is built because the reset screen has finished; logging in with the new
        // password shows the reset reached the backend.
        Activity login = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(login, R.id.phone_number, "13800000010");
        type(login, R.id.password, "newpass");
        login.findViewById(R.id.ok).performClick();
        TestBackend.idleUntil(login::isFinishing);
        assertEquals("10", AppSession.getUid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void readAndAcceptTheTerms() throws Exception {
        // With showAction true the terms screen shows its action bar; the assertion on the action
        // view checks this.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class).putExtra("showAction", true);
        Activity activity = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/user/standard"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action).getVisibility());
        activity.findViewById(R.id.ok).performClick();
        // Unlike the backend calls, accepting the terms finishes the screen synchronously, so no
        // waiting is needed.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongCodeKeepsTheScreenOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        activity.findViewById(R.id.user_register).performClick();
        requestCode(activity, "13900000002");
        // Prefixing "x" makes the typed code differ from the issued one while keeping the rest of
        // it.
        type(activity, R.id.verify_code, "x" + backend.verificationCode("13900000002"));
        type(activity, R.id.password, "secret2");
        activity.findViewById(R.id.ok).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(terms, Activity.RESULT_OK, null);
        // Waits for the toast the rejected code produces. Then the OK button must be enabled again
        // and the screen still open.
        TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.ok).isEnabled());
        assertTrue(!activity.isFinishing());
    }
}
