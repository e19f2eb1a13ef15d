package privotor.app.com;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import privotor.app.com.ui.login.LoginActivity;
import tvportal.TvPortal;

/**
 * What the host does for the tests and the start: the server stand-in, Picasso's provider, and
 * waiting on the main looper for the server's answers.
 */
final class Host {
    private Host() {
    }

    static TvPortal start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            return TvPortal.start(Path.of("stubs"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper in short steps, for ten seconds at most, until done holds. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The class of the next activity that activity started. */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Types phone and password into the login screen and taps Login. */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
