package fashion.point.snv.maxplayer.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.MainPagerAdapter;
import fashion.point.snv.maxplayer.prefs.InterstitialAds;

/**
 * Tabbed screen over a pager. An interstitial is requested on every onCreate, including each
 * recreation of the activity.
 */
public class WhatsappStatusActivity extends e {
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Handles this call as a back press and reports it as consumed.
     */
    public boolean h() {
        onBackPressed();
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsappvideolist);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        a(toolbar);
        toolbar.setTitle("Whatsapp status");
        InterstitialAds.getInstance().showInterstitial();
        // g() can return null, so all three calls on it stay inside this check.
        if (g() != null) {
            g().b(true);
            g().a(R.drawable.back);
            g().a(true);
        }
        this.viewPager = findViewById(R.id.wtViewPager);
        this.tabLayout = findViewById(R.id.wtTabLayout);
        this.viewPager.setAdapter(new MainPagerAdapter(f(), this));
        this.tabLayout.setupWithViewPager(this.viewPager);
    }
}
