package fashion.point.snv.maxplayer.adapter;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.q;

import fashion.point.snv.maxplayer.fragment.ImageViewFragment;
import fashion.point.snv.maxplayer.model.Video;

import java.util.List;

/**
 * Creates one ImageViewFragment per video from its path each time a page is requested. The page
 * count follows the list size.
 */
public class ViewPagerAdapter extends q {
    private List<Video> videos;

    public ViewPagerAdapter(l fm, List<Video> videos) {
        super(fm);
        this.videos = videos;
    }

    @Override
    public g a(int position) {
        return new ImageViewFragment(videos.get(position).getPath());
    }

    @Override
    public int b() {
        return videos.size();
    }
}
