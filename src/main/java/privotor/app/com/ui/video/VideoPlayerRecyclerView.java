/*
 * A RecyclerView that adds only the XML-inflation constructor and declares a click callback
 * carrying a URL and a position.
 */
package privotor.app.com.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class VideoPlayerRecyclerView extends RecyclerView {

    public VideoPlayerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ItemClickListener {
        void onClickItem(String url, int position);
    }
}
