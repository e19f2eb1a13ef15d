/*
 * Binds one MediaObject into a row: the title text, a thumbnail loaded through the caller's Glide
 * RequestManager, and a click handler that reports the media URL and position to the adapter's
 * listener.
 */
package privotor.app.com.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import privotor.app.com.R;
import privotor.app.com.ui.video.models.MediaObject;

/**
 * A row of VideoPlayerRecyclerAdapter: the title and the thumbnail; a click hands the media URL
 * and the row's position to the listener.
 */
public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final ImageView thumbnail;

    public VideoPlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        thumbnail = itemView.findViewById(R.id.thumbnail);
    }

    public void onBind(MediaObject mediaObject, RequestManager requestManager, VideoPlayerRecyclerAdapter.ItemClickListener listener) {
        title.setText(mediaObject.getTitle());
        requestManager.load(mediaObject.getThumbnail()).into(thumbnail);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                // getAdapterPosition is read at click time, not at bind time, so it follows later
                // moves; it is NO_POSITION (-1) while the row is being removed.
                listener.onClick(mediaObject.getMediaUrl(), getAdapterPosition());
            }
        });
    }
}
