/*
 * Looks up the four views of a card once per holder, so binding code reaches them through getters
 * instead of repeated findViewById calls.
 */
package privotor.app.com.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import privotor.app.com.R;

class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
    private TextView titleText = null;
    private TextView showTime = null;
    private TextView timeToShow = null;
    private ImageView imageView = null;

    RecyclerViewItemHolder(View view) {
        super(view);
        this.titleText = view.findViewById(R.id.card_view_image_title);
        this.imageView = view.findViewById(R.id.card_view_image);
        // timeToShow wraps card_view_time_show and showTime wraps show_time; the data adapter
        // fills them from getFromTime and getShowTime respectively.
        this.timeToShow = view.findViewById(R.id.card_view_time_show);
        this.showTime = view.findViewById(R.id.show_time);
    }

    public TextView getTimeToShowText() {
        return timeToShow;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getShowTimeText() {
        return showTime;
    }

}
