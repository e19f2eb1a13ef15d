package privotor.app.com.ui.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import privotor.app.com.R;

/**
 * The player: plays the VIDEO_URL argument when it is not empty, and stops or pauses when the
 * preview is over.
 */
public class VideoViewFragment extends Fragment {
    private VideoView videoView;
    private String videoUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = (VideoView) inflater.inflate(R.layout.fragment_video_view, container, false);
        videoUrl = getArguments() == null ? null : getArguments().getString("VIDEO_URL");
        if (videoUrl != null && !videoUrl.isEmpty()) {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.start();
        }
        return videoView;
    }

    public void stopPlayerAfterTime() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * false pauses playback; true resumes it when a video is set.
     */
    public void isUserAuthenticated(boolean authenticated) {
        if (videoView == null) {
            return;
        }
        if (!authenticated) {
            videoView.pause();
        } else if (videoUrl != null && !videoUrl.isEmpty()) {
            videoView.start();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
