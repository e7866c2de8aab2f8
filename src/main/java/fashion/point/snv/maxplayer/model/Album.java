package fashion.point.snv.maxplayer.model;

/**
 * A folder of videos (state 1) or an ad row (state 2) in the folder list.
 */
public class Album {
    public String bucketId;
    public String bucketName;
    public String count;
    private final int state;

    public Album(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
