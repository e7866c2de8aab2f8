package fashion.point.snv.maxplayer.model;

import java.io.Serializable;

/**
 * One row of a list: a video or image file (state 1) or an ad row (state 2). Serializable, since
 * the popup player receives the playlist in an intent.
 */
public class Video implements Serializable {
    public String path;
    private String id;
    private String displayName;
    private String duration;
    private String size;
    private String date;
    private int state;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
