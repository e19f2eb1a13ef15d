/*
 * Shows a list of MediaObject items as cards. onCreateViewHolder inflates each card and makes a
 * tap on its image show a snackbar with the card's title. onBindViewHolder fills the title, the
 * two time labels and a Picasso-loaded thumbnail through the RecyclerViewItemHolder getters. A
 * null list is treated as empty.
 */
package privotor.app.com.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.List;

import privotor.app.com.R;
import privotor.app.com.ui.video.models.MediaObject;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewItemHolder> {

    private List<MediaObject> videoList;
    private Context context;

    public RecyclerViewDataAdapter(Context context, List<MediaObject> videoList) {
        this.context = context;
        this.videoList = videoList;
    }

    @Override
    public RecyclerViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_card_view_item, parent, false);

        final TextView titleView = view.findViewById(R.id.card_view_image_title);
        final ImageView imageView = view.findViewById(R.id.card_view_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read when the tap happens rather than when the listener is made, so
                // a recycled card shows the title it was last bound to.
                String title = titleView.getText().toString();
                Snackbar.make(imageView, title + " ", Snackbar.LENGTH_LONG).show();
            }
        });

        return new RecyclerViewItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewItemHolder holder, int position) {
        // With a null list or a null item the views are not touched, so a recycled holder keeps
        // showing the previous item's text and image.
        if (videoList != null) {
            MediaObject model = videoList.get(position);
            if (model != null) {
                holder.getTitleText().setText(model.getDescription());
                holder.getTimeToShowText().setText(model.getFromTime());
                holder.getShowTimeText().setText(model.getShowTime());
                // fit() with centerCrop scales the image to the ImageView's measured size; the
                // logo is shown while loading and on failure.
                Picasso.get().load(model.getThumbnail())
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.logo)
                        .error(R.drawable.logo)
                        .into(holder.getImageView());
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never reached with a null list.
        return (null != videoList ? videoList.size() : 0);
    }

}
