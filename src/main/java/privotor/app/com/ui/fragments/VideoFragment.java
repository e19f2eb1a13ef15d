/*
 * Declares only the callback a host implements to receive a tapped list item.
 */
package privotor.app.com.ui.fragments;

import androidx.fragment.app.Fragment;

import privotor.app.com.ui.fragments.dummy.DummyContent;

public class VideoFragment extends Fragment {

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
