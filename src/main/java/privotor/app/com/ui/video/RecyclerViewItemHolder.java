package privotor.app.com.ui.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import privotor.app.com.R;

/**
 * Looks up the card's views once per holder so binding skips repeated searches. A getter returns
 * null if its id is missing from the inflated layout.
 */
class RecyclerViewItemHolder extends RecyclerView.ViewHolder {
    private TextView carTitleText = null;
    private TextView showTime = null;
    private TextView timeToShow = null;
    private ImageView carImageView = null;

    RecyclerViewItemHolder(View view) {
        super(view);
        this.carTitleText = (TextView) view.findViewById(R.id.card_view_image_title);
        this.carImageView = (ImageView) view.findViewById(R.id.card_view_image);
        this.timeToShow = (TextView) view.findViewById(R.id.card_view_time_show);
        this.showTime = (TextView) view.findViewById(R.id.show_time);
    }

    public TextView getTimeToShowText() {
        return timeToShow;
    }

    public TextView getCarTitleText() {
        return carTitleText;
    }

    public ImageView getCarImageView() {
        return carImageView;
    }

    public TextView getShowTimeText() {
        return showTime;
    }

}
