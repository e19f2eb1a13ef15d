package privotor.app.com.ui.video.models;

/**
 * One video of the list: its title, the file and thumbnail URLs, the text shown on its card and
 * the two time fields.
 */
public class MediaObject {
    private final String title;
    private final String mediaUrl;
    private final String thumbnail;
    private final String description;
    private final String fromTime;
    private final String showTime;

    public MediaObject(String title, String mediaUrl, String thumbnail, String description, String fromTime, String showTime) {
        this.title = title;
        this.mediaUrl = mediaUrl;
        this.thumbnail = thumbnail;
        this.description = description;
        this.fromTime = fromTime;
        this.showTime = showTime;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDescription() {
        return description;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getShowTime() {
        return showTime;
    }
}
