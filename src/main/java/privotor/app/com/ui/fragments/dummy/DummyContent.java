/*
 * Holds the empty DummyItem type that VideoFragment's listener passes along.
 */
package privotor.app.com.ui.fragments.dummy;

public class DummyContent {

    public static class DummyItem {
    }
}
