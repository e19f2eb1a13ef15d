/*
 * Adapter that inflates video list rows as VideoPlayerViewHolder and hands binding to that
 * holder's onBind. It passes the item at the position, the Glide RequestManager given at
 * construction, and the current click listener. The listener is handed to a row only when that row
 * is bound, so setClickListener should be called before the list is shown.
 */
package privotor.app.com.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

import privotor.app.com.R;
import privotor.app.com.ui.MainActivity;
import privotor.app.com.ui.video.models.MediaObject;

public class VideoPlayerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MediaObject> mediaObjects;
    private RequestManager requestManager;
    private ItemClickListener clickListener;
    private Context mContext;

    public VideoPlayerRecyclerAdapter(ArrayList<MediaObject> mediaObjects, RequestManager requestManager) {
        this.mediaObjects = mediaObjects;
        this.requestManager = requestManager;
    }

    /**
     * Same as the two-argument constructor, but it also stores the activity as mContext.
     */
    public VideoPlayerRecyclerAdapter(ArrayList<MediaObject> mediaObjects, RequestManager requestManager, MainActivity mainActivity) {
        this.mediaObjects = mediaObjects;
        this.requestManager = requestManager;
        this.mContext = mainActivity;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoPlayerViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_list_item, parent, false));

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VideoPlayerViewHolder)holder).onBind(mediaObjects.get(position), requestManager,clickListener);
    }

    @Override
    public int getItemCount() {
        // Unlike RecyclerViewDataAdapter, this has no null check, so mediaObjects must be non-null
        // before the list is laid out.
        return mediaObjects.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback receiving a url and the row's position when a row reports a click.
     */
    public interface ItemClickListener {
        void onClick(String url, int position);
    }

}
