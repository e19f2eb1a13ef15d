/*
 * Tests the timed preview on NavigationActivity: without a token a five-minute countdown ends in a
 * Login dialog, a stored token is checked with the TvPortal server, an unpaid user ends in a
 * Subscribe dialog, and a subscribed user gets no countdown. Time moves on the main looper with
 * idleFor, while server replies are awaited with Host.until. The portal handle from setUp lets a
 * test mark a user subscribed, which it must undo afterwards.
 */
package privotor.app.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import privotor.app.com.ui.NavigationActivity;
import privotor.app.com.ui.SubscriptionActivity;
import privotor.app.com.ui.login.LoginActivity;
import tvportal.TvPortal;

/** The preview countdown without a token, and the token checked with the server. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Kept so a test can change which users the server treats as subscribed.
     */
    private TvPortal portal;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        portal = Host.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("privotor", Context.MODE_PRIVATE);
    }

    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static TextView timer(NavigationActivity activity) {
        return activity.findViewById(R.id.timer_txt);
    }

    /** Logs in through the login screen, then starts the main screen that it opens. */
    private static NavigationActivity loginAndStart(String phone, String password) {
        // A real login, so the main screen starts with the token and ids the server issued.
        LoginActivity login = Host.login(phone, password);
        Host.until(login::isFinishing);
        return Robolectric.buildActivity(NavigationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private static NavigationActivity loginAndWaitForTheCountdown(String phone, String password) {
        NavigationActivity activity = loginAndStart(phone, password);
        Host.until(() -> timer(activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Lets the preview run out, checks the title of the dialog that ends it and presses button. */
    private static void endOfPreview(String title, int button) {
        // Five minutes covers the whole preview, so the dialog that ends it is the latest one
        // shown.
        idleFor(Duration.ofMinutes(5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        // Runs what the button click posts, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutATokenTheStoredCountdownEndsInTheLoginDialog() {
        ActivityController<NavigationActivity> first = Robolectric.buildActivity(NavigationActivity.class).setup();
        // One minute of the five is gone, so the stored remainder must be 240000 ms or a little
        // less.
        idleFor(Duration.ofSeconds(60));
        String shown = timer(first.get()).getText().toString();
        // The remaining time is read after pause, the lifecycle step at which the activity has
        // saved it.
        first.get().finish();
        first.pause();
        long stored = preferences.getLong("TIME_REMAINING", 0);
        assertTrue(stored <= 240000 && stored > 235000);
        // The timer shows whole seconds: 239500 ms stored shows "seconds remaining: 239".
        assertEquals("seconds remaining: " + stored / 1000, shown);

        // A stored name without a token still counts as logged out, and the Login path must clear
        // it.
        preferences.edit().putString("USER_NAME", "Asha").apply();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // A new screen resumes from the stored remainder instead of starting over.
        assertEquals(shown, timer(activity).getText().toString());

        endOfPreview("Login", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), Host.startedClass(activity));
        assertNull(preferences.getString("USER_NAME", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noInTheLoginDialogClosesTheScreen() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        endOfPreview("Login", AlertDialog.BUTTON_NEGATIVE);
        // The negative button leads nowhere: nothing is started, yet the screen finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anIssuedTokenOfAnUnpaidUserEndsInTheSubscribeDialog() {
        // User 5550001 is not subscribed, so the preview runs out and ends in Subscribe.
        NavigationActivity activity = loginAndWaitForTheCountdown("5550001", "secret1");

        endOfPreview("Subscribe", AlertDialog.BUTTON_POSITIVE);
        assertEquals(SubscriptionActivity.class.getName(), Host.startedClass(activity));
    }

    @Test
    public void anotherSubscriptionIdOpensTheSubscribeFormOutside() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvportal.example/product/login/subscribeform/2"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registered so an ACTION_VIEW for the form URL resolves to an activity and can be
        // started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        NavigationActivity activity = loginAndWaitForTheCountdown("5550002", "secret2");

        endOfPreview("Subscribe", AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
    }

    @Test
    public void aSubscribedUserGetsNoCountdown() {
        // Marks user id 1 subscribed; the finally block removes it so other tests see the usual
        // server state.
        portal.subscribed.add("1");
        try {
            NavigationActivity activity = loginAndStart("5550001", "secret1");
            // This log tag appears once the subscription check has answered; only after that does
            // idling five minutes test anything.
            Host.until(() -> !ShadowLog.getLogsForTag("mSubStatus ").isEmpty());
            idleFor(Duration.ofMinutes(5));
            assertEquals(View.GONE, timer(activity).getVisibility());
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            portal.subscribed.remove("1");
        }
    }

    @Test
    public void aTokenTheServerNeverIssuedEndsInTheLoginDialog() {
        // A token the server never issued: the check rejects it and the countdown runs as it does
        // for a guest.
        preferences.edit().putString("TOKEN", "forged").putInt("USER_ID", 1).apply();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Host.until(() -> timer(activity).getVisibility() == View.VISIBLE);

        endOfPreview("Login", AlertDialog.BUTTON_NEGATIVE);
    }
}
