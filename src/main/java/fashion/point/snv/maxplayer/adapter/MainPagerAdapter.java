package fashion.point.snv.maxplayer.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fashion.point.snv.maxplayer.fragment.ImageListFragment;
import fashion.point.snv.maxplayer.fragment.VideoListFragment;

import java.util.Arrays;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    Activity activity;
    /**
     * The page count comes from this list, so page 1 is "Images" and must stay aligned with the
     * image fragment returned for position 1.
     */
    List<String> titles = Arrays.asList(
            "Videos"
            , "Images"

    );

    public MainPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.activity = activity;
    }

    // Fragment shown on the given page: page 1 lists images, any other page lists videos
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call, each bound to the activity given here.
        return position == 1 ? new ImageListFragment(activity) : new VideoListFragment(activity);
    }

    // Number of pages
    @Override
    public int getCount() {
        return titles.size();
    }

    // Title of the given page
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
