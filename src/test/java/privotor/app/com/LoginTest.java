/*
 * Drives the login and password-reset screens under Robolectric against the TvPortal server that
 * Host.start launches, checking toasts, the session stored in the "privotor" preferences and which
 * activity starts next. Validation cases click without waiting; cases that reach the server poll
 * the main looper through Host.until. The reset case reads the six-digit OTP from standard output,
 * then shows a wrong code failing and the right one changing the password.
 */
package privotor.app.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import privotor.app.com.ui.NavigationActivity;
import privotor.app.com.ui.login.LoginActivity;
import privotor.app.com.ui.login.resetpassword.ResetPassword;

/** The login screen with its forgotten password, and the password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The preferences file LoginActivity writes, read back to check what login stored.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("privotor", Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void anEmptyFieldToastsAndSendsNothing() {
        LoginActivity login = Host.login("", "secret1");
        assertEquals("Please enter Phone number", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.forgotPassword).performClick();
        // Two toasts in all, one per click, so the forgot-password button also stopped at the
        // phone check.
        assertEquals(2, ShadowToast.shownToastCount());
        type(login, R.id.phone, "5550001");
        type(login, R.id.password, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("Please enter Password", ShadowToast.getTextOfLatestToast());
        // The spinner stayed hidden, so none of the three clicks queued a request.
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aWrongPasswordToastsTheServersMessage() {
        LoginActivity login = Host.login("5550001", "wrong");
        // The server's message is toasted as sent and nothing is stored, since a non-200 status
        // never reaches the success callback.
        Host.until(() -> "Invalid phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(preferences.getString("TOKEN", null));
    }

    @Test
    public void theRightPasswordStoresTheSessionForTheMainScreen() {
        LoginActivity login = Host.login("5550001", "secret1");
        // isFinishing turns true only after the preferences are written and the main screen is
        // started, so it marks the whole success path.
        Host.until(login::isFinishing);
        assertNotNull(preferences.getString("TOKEN", null));
        // The account for 5550001 has user id 1 and subscription id 1 on the server.
        assertEquals(1, preferences.getInt("USER_ID", 0));
        assertEquals(1, preferences.getInt("SUBSCRIPTION_ID", 0));

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), main.getComponent().getClassName());
        // Started from the captured intent, so the header reads the name the login just stored.
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, main).setup().get();
        TextView header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_loginas);
        // Two spaces between "as" and the name, exactly as the header text is built.
        assertEquals("Logged in as  Asha", header.getText().toString());
        // the subscription is asked for only once the server has accepted the token
        Host.until(() -> !ShadowLog.getLogsForTag("mSubStatus ").isEmpty());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheOtpTheServerSent() {
        // Keeps the real stream so the finally block can restore it even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "5550003");
        // Redirected only around the click and the wait, so only output from this request lands in
        // sms.
        System.setOut(new PrintStream(sms, true));
        try {
            login.findViewById(R.id.forgotPassword).performClick();
            // peek rather than get, so the intent is still there for the assertions below.
            Host.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        } finally {
            System.setOut(out);
        }
        Intent reset = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), reset.getComponent().getClassName());
        assertEquals("5550003", reset.getStringExtra("PHONE_NO"));
        Matcher otp = Pattern.compile("OTP is (\\d{6})").matcher(sms.toString());
        assertTrue(otp.find());

        ResetPassword screen = Robolectric.buildActivity(ResetPassword.class, reset).setup().get();
        type(screen, R.id.editTextPassword, "newsecret3");
        type(screen, R.id.editTextConfirmPassword, "newsecret3");
        // A code that is surely wrong: the real one plus one, wrapped to six digits, so 123456
        // becomes 123457 and 999999 becomes 000000.
        type(screen, R.id.editOtp, String.format("%06d", (Integer.parseInt(otp.group(1)) + 1) % 1_000_000));
        screen.findViewById(R.id.buttonRegister).performClick();
        Host.until(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.editOtp, otp.group(1));
        screen.findViewById(R.id.buttonRegister).performClick();
        // The screen finishing marks success; the toast and the started login screen are checked
        // after it.
        Host.until(screen::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), Host.startedClass(screen));

        // The old password now fails and the new one logs in, so the reset changed the account on
        // the server.
        Host.login("5550003", "secret3");
        Host.until(() -> "Invalid phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity again = Host.login("5550003", "newsecret3");
        Host.until(again::isFinishing);
    }

    @Test
    public void resetChecksItsFieldsInOrderBeforeSending() {
        ResetPassword screen = Robolectric.buildActivity(ResetPassword.class).setup().get();
        // Each row is password, confirmation and OTP, then the expected toast; each row fills one
        // more check than the last, so the toasts show the order.
        String[][] cases = {
                {"", "", "", "Please enter Password"},
                {"a", "", "", "Please enter Confirm Password"},
                {"a", "b", "", "Password and confirm password does not match"},
                {"a", "a", "", "Please enter OTP you received"}};
        for (String[] fields : cases) {
            type(screen, R.id.editTextPassword, fields[0]);
            type(screen, R.id.editTextConfirmPassword, fields[1]);
            type(screen, R.id.editOtp, fields[2]);
            screen.findViewById(R.id.buttonRegister).performClick();
            assertEquals(fields[3], ShadowToast.getTextOfLatestToast());
        }
        // All four stops came before any request, since the spinner never showed.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }
}
