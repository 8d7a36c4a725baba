/*
 * Tests the first screen and the log-in and sign-up screens: signing a remembered user in
 * automatically, checking form fields, storing the remember-me preferences, and the error toasts
 * for a wrong password or a taken email. Remembered users are set up by writing the default shared
 * preferences before launch. Accounts made by signUp outlive the fresh phone that later helpers
 * build, which is what lets a second sign-up fail.
 */
package com.brarelix.eGeeProMaskApp;

import static com.brarelix.eGeeProMaskApp.Flows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Starts from a fresh phone on each call, fills name and password with fixed values and the
     * email with the given one, and gives the submit 100 ms.
     */
    private static Activity_Signup signUp(String email) throws Exception {
        Activity welcome = welcome();
        click(welcome, R.id.btn_signUp);
        Activity_Signup signup = AppHost.next(welcome);
        type(signup, R.id.et_name, "Ann");
        type(signup, R.id.et_email, email);
        type(signup, R.id.et_password, "secret1");
        click(signup, R.id.btn_submitSignUp);
        AppHost.runFor(100);
        return signup;
    }

    @Test
    public void rememberedUserIsSignedInAfterOneSecond() throws Exception {
        AppHost.phone();
        // These three keys make the user remembered; commit writes them before the launch reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rmbMe_email", "ann@example.com").putString("rmbMe_password", "secret1")
                .putBoolean("rmbMe_isLogin", true).commit();
        Activity welcome = AppStart.launch(RuntimeEnvironment.getApplication());
        // A dialog shows at launch and is dismissed once pairing opens after 1000 ms.
        assertTrue(latestDialog().isShowing());
        AppHost.runFor(1000);
        assertEquals(Activity_Pairing.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void withoutARememberedPasswordThePageWaits() throws Exception {
        AppHost.phone();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("rmbMe_email", "ann@example.com").putBoolean("rmbMe_isLogin", true).commit();
        Activity welcome = AppStart.launch(RuntimeEnvironment.getApplication());
        AppHost.runFor(2000);
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void logInRemembersTheUserAndOpensPairing() throws Exception {
        signUp("login@example.com");
        // Launched without AppHost.phone, so the account just signed up is still there.
        Activity welcome = AppStart.launch(RuntimeEnvironment.getApplication());
        click(welcome, R.id.btn_login);
        Activity_Login login = AppHost.next(welcome);
        type(login, R.id.et_email, "login@example.com");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_submitLogin);
        AppHost.runFor(100);
        // A wrong password shows the toast and keeps the log-in screen open.
        assertEquals("The password is invalid.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "secret1");
        ((CheckBox) login.findViewById(R.id.cb_rememberMe)).setChecked(true);
        // With remember me checked, a good log-in stores the email, the password and the isLogin
        // flag.
        click(login, R.id.btn_submitLogin);
        AppHost.runFor(100);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("login@example.com", prefs.getString("rmbMe_email", ""));
        assertEquals("secret1", prefs.getString("rmbMe_password", ""));
        assertTrue(prefs.getBoolean("rmbMe_isLogin", false));
        assertTrue(GlobalInstance.getInstance().isLogin());
        assertNotNull(AppHost.<Activity_Pairing>next(login));
    }

    @Test
    public void anEmptyFieldShowsAnErrorAndSendsNothing() throws Exception {
        Activity welcome = welcome();
        click(welcome, R.id.btn_login);
        Activity_Login login = AppHost.next(welcome);
        // Only the password is left empty; the error marks that field alone, and no toast follows
        // within 100 ms.
        type(login, R.id.et_email, "nobody@example.com");
        click(login, R.id.btn_submitLogin);
        AppHost.runFor(100);
        assertNotNull(((EditText) login.findViewById(R.id.et_password)).getError());
        assertNull(((EditText) login.findViewById(R.id.et_email)).getError());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void signUpCreatesTheAccountAndATakenEmailFails() throws Exception {
        Activity_Signup signup = signUp("new@example.com");
        // Sign-up stores the name under rmbMe_name and opens pairing.
        assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(signup).getString("rmbMe_name", ""));
        assertNotNull(AppHost.<Activity_Pairing>next(signup));

        // Same email again: the first account makes this one fail with a toast, and the screen
        // stays open.
        Activity_Signup again = signUp("new@example.com");
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void skipOpensPairing() throws Exception {
        assertNotNull(pairing());
    }
}
