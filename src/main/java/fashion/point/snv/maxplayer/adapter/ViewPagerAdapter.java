/*
 * Pages through a list of videos with one ImageViewFragment per video, built from that video's
 * file path. FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment
 * for that position yet, and the page count follows the list's size.
 */
package fashion.point.snv.maxplayer.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fashion.point.snv.maxplayer.fragment.ImageViewFragment;
import fashion.point.snv.maxplayer.model.Video;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Video> videos;

    public ViewPagerAdapter(FragmentManager fm, List<Video> videos) {
        super(fm);
        this.videos = videos;
    }

    @Override
    public Fragment getItem(int position) {
        return new ImageViewFragment(videos.get(position).getPath());
    }

    @Override
    public int getCount() {
        return videos.size();
    }
}
