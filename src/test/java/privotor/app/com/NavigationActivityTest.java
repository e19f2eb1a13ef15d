package privotor.app.com;

import static org.junit.Assert.assertEquals;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import privotor.app.com.ui.NavigationActivity;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {
    @Test
    public void startsWithTheDrawerItems() {
        NavigationActivity a = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        NavigationView nav = a.findViewById(R.id.nav_view);
        assertEquals(6, nav.getMenu().size());
    }
}
