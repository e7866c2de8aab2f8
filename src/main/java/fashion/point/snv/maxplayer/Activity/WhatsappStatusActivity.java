/*
 * Shows status content in tabs: a toolbar with an up arrow above a ViewPager filled by
 * MainPagerAdapter and linked to a TabLayout, with an interstitial shown on entry.
 */
package fashion.point.snv.maxplayer.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.MainPagerAdapter;
import fashion.point.snv.maxplayer.prefs.InterstitialAds;

public class WhatsappStatusActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Makes the toolbar's up arrow act as back; returning true marks the navigation as handled.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsappvideolist);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle("Whatsapp status");
        setSupportActionBar(toolbar);
        // Runs on every onCreate, including when the activity is recreated.
        InterstitialAds.getInstance().showInterstitial();
        // getSupportActionBar() can return null, so all three calls on it stay inside this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.viewPager = findViewById(R.id.wtViewPager);
        this.tabLayout = findViewById(R.id.wtTabLayout);
        this.viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), this));
        // Tab labels come from the adapter's page titles, so viewPager must have its adapter
        // before this call.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }
}
