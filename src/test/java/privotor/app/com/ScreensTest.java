/*
 * Robolectric tests that build the app's screens in a simulated Android runtime and check them
 * through shadows instead of a device or network. They cover the URLs that two web screens load,
 * the subscription screen's dialog and toast as its web client reports a finished page and an
 * error, the text shown by two plain screens, the video player fragment's play, pause and stop
 * states, and the video list adapter's row titles and click callback. Each test builds its own
 * activity, and only the first stores a user id in shared preferences before building.
 */
package privotor.app.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import privotor.app.com.ui.AboutUsctivity;
import privotor.app.com.ui.ContactUsActivity;
import privotor.app.com.ui.MainActivity;
import privotor.app.com.ui.SubscriptionActivity;
import privotor.app.com.ui.TocActivity;
import privotor.app.com.ui.video.VideoPlayerRecyclerAdapter;
import privotor.app.com.ui.video.VideoViewFragment;
import privotor.app.com.ui.video.models.MediaObject;

/** The web pages, the text screens, the player and the video list adapter. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * One prefix builds both the URLs handed to the player and adapter and the URLs the tests
     * expect, so the two cannot drift apart.
     */
    private static final String VIDEOS = "https://tvportal.example/uploads/videos/";

    @Test
    public void subscriptionLoadsTheFormOfTheStoredUserAndShowsItsErrors() {
        // The id is stored before setup(), because the form URL is already loaded by the time
        // setup() returns; with USER_ID 2 the expected address ends in /subscribeform/2.
        RuntimeEnvironment.getApplication().getSharedPreferences("privotor", Context.MODE_PRIVATE).edit().putInt("USER_ID", 2).apply();
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        String url = "https://tvportal.example/product/login/subscribeform/2";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The shadow web view loads nothing, so the test calls the client's callbacks itself to
        // act out a page load and then a failure.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        // This relies on the activity having created a dialog already; a finished page must leave
        // it hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        // The toast text is the error description with "Oh no! " in front, and the error also
        // brings the dialog back.
        assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void termsLoadTheTermsPage() {
        TocActivity activity = Robolectric.buildActivity(TocActivity.class).setup().get();
        assertEquals("https://tvportal.example/product/login/terms", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutAndContactShowTheirText() {
        // The two arrays are parallel: screen i must show string texts[i].
        Class<?>[] screens = {AboutUsctivity.class, ContactUsActivity.class};
        int[] texts = {R.string.about_us, R.string.contact_us};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass turns Class<?> into the Activity subtype that buildActivity needs.
            Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // The test expects each screen's whole content to be a single TextView as the first
            // child of the content frame.
            TextView text = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(activity.getString(texts[i]), text.getText().toString());
        }
    }

    @Test
    public void thePlayerPlaysItsVideoAndPausesOrStopsWhenTheViewerIsNotLetIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        VideoViewFragment player = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putString("VIDEO_URL", VIDEOS + "morning-news.mp4");
        player.setArguments(args);
        // commitNow runs the transaction at once, so the fragment's view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // The cast assumes the fragment's root view is the VideoView itself.
        ShadowVideoView video = shadowOf((android.widget.VideoView) player.getView());
        assertEquals(VIDEOS + "morning-news.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // A viewer who is not let in pauses playback, and being let in again restarts it.
        player.isUserAuthenticated(false);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.isUserAuthenticated(true);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // Called directly here, the stop takes effect at once, with no timer to wait for.
        player.stopPlayerAfterTime();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void videoRowsShowTheirTitlesAndAClickReachesTheListener() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<MediaObject> media = new ArrayList<>();
        for (String name : new String[] {"morning-news", "cooking-hour"}) {
            // Each name fills the first and fourth constructor arguments, with the video and image
            // URLs second and third and the last two left empty.
            media.add(new MediaObject(name, VIDEOS + name + ".mp4", VIDEOS + name + ".png", name, "", ""));
        }
        VideoPlayerRecyclerAdapter adapter = new VideoPlayerRecyclerAdapter(media, Glide.with(activity), activity);
        List<String> clicks = new ArrayList<>();
        // The listener gets the video URL and row position, recorded as "url position" so one list
        // comparison checks both.
        adapter.setClickListener((url, position) -> clicks.add(url + " " + position));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Idling the main looper lets the list lay out its rows; without it getChildAt could
        // return null.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("cooking-hour", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        list.getChildAt(1).performClick();
        // Clicking the second row reports its video URL with position 1.
        assertEquals(List.of(VIDEOS + "cooking-hour.mp4 1"), clicks);
    }
}
