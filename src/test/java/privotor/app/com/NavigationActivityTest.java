/*
 * Checks NavigationActivity under Robolectric with the TvPortal server from Host.start: the video
 * grid it loads, the offline case, the drawer menu with and without a stored token, logout, and
 * navigation from the drawer items. Tests that need the server's reply poll the main looper with
 * Host.until; drawer tests advance the slide by hand through settle.
 */
package privotor.app.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import privotor.app.com.ui.AboutUsctivity;
import privotor.app.com.ui.ContactUsActivity;
import privotor.app.com.ui.NavigationActivity;
import privotor.app.com.ui.TocActivity;
import privotor.app.com.ui.login.LoginActivity;

/** The main screen's grid, and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    /**
     * The "privotor" file that holds the token and name the screen reads.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        Host.start();
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("privotor", Context.MODE_PRIVATE);
    }

    /**
     * Reads from a laid-out child, so position counts attached children, not adapter items.
     */
    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsTheServersVideosAndAnImageClickShowsItsTitle() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Waits for two laid-out children, while the adapter itself reports three items.
        Host.until(() -> grid.getChildCount() == 2);

        assertEquals(3, grid.getAdapter().getItemCount());
        // Two columns, so children 0 and 1 form the first row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Child 1 is the second video: its title, date and show time come from the server's list.
        assertEquals("Cooking Hour", text(grid, 1, R.id.card_view_image_title));
        assertEquals("2026-12-02", text(grid, 1, R.id.card_view_time_show));
        assertEquals("13:00", text(grid, 1, R.id.show_time));
        grid.getChildAt(1).findViewById(R.id.card_view_image).performClick();
        Host.until(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The snackbar shows the title followed by one space.
        assertEquals("Cooking Hour ", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void offlineShowsTheConnectToastAndNoGrid() {
        // Clears the active network so the screen starts offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        assertEquals("Please Connect to Internet or try again ", ShadowToast.getTextOfLatestToast());
        // No adapter at all, rather than an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void withoutATokenLoginIsTheOnlyAccountItem() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

        // Six items are always in the menu; login state toggles their visibility, not their
        // presence.
        assertEquals(6, menu.size());
        assertTrue(menu.findItem(R.id.nav_login).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_subscribe).isVisible());
    }

    @Test
    public void withATokenTheHeaderNamesTheUserAndLogoutClearsTheCredentials() {
        // Stored before the activity is built, since the header and menu are set up while it
        // starts.
        preferences.edit().putString("TOKEN", "t").putString("USER_NAME", "Asha").putInt("USER_ID", 1).apply();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();

        assertEquals("Logged in as  Asha", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_loginas)).getText().toString());
        assertFalse(menu.findItem(R.id.nav_login).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        assertTrue(menu.findItem(R.id.nav_subscribe).isVisible());

        menu.performIdentifierAction(R.id.nav_logout, 0);
        assertEquals(LoginActivity.class.getName(), Host.startedClass(activity));
        // Both token and name are removed, and the screen finishes after starting login.
        assertNull(preferences.getString("TOKEN", null));
        assertNull(preferences.getString("USER_NAME", null));
        assertTrue(activity.isFinishing());
    }

    /** Runs the drawer's slide to its end: nothing draws here, so nothing else drives it. */
    private static void settle(DrawerLayout drawer) {
        // Moves the clock past the slide's length; computeScroll then applies the finished
        // scroller position, and the last idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackClosesTheDrawerFirst() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Parallel arrays: the menu item at index i must start the screen at the same index.
        int[] items = {R.id.nav_toc, R.id.nav_about, R.id.nav_contac_us};
        Class<?>[] screens = {TocActivity.class, AboutUsctivity.class, ContactUsActivity.class};

        for (int i = 0; i < items.length; i++) {
            // false opens without animation, so the drawer is open at once.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(items[i], 0);
            settle(drawer);
            // Choosing an item also closes the drawer.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertEquals(screens[i].getName(), Host.startedClass(activity));
        }

        drawer.openDrawer(GravityCompat.START, false);
        // The first Back only closes the open drawer; the activity stays.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // With the drawer closed, Back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
