/*
 * Shows a list of images in a swipeable pager, one full-screen page per item, with an "n/total"
 * counter, a back arrow, share and save buttons, and a small native ad. The list is the static
 * mediaList, which setImageList must fill before the activity starts, because onCreate reads its
 * size and passes it to the pager adapter at once. The currentPosition field ties the pieces
 * together: it starts from the "position" extra, the page listener updates it on each swipe, and
 * the share and save handlers read it to pick the file. Saving copies the file into a DCIM
 * subfolder and adds it to MediaStore. loadNativeAd requests the ad, fills the inflated ad layout
 * through populateNativeAd, and falls back to NativeAds when loading fails.
 */
package fashion.point.snv.maxplayer.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.k;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.ViewPagerAdapter;
import fashion.point.snv.maxplayer.model.Video;
import fashion.point.snv.maxplayer.prefs.InterstitialAds;
import fashion.point.snv.maxplayer.prefs.NativeAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

public class ViewImageActivity extends AppCompatActivity {
    ImageView backArrow;
    /**
     * Index into mediaList of the page on screen; share and save both read it, so it must follow
     * every swipe.
     */
    int currentPosition;
    TextView counterText;
    ViewPager imageViewPager;
    /**
     * Static, so it outlives the activity and is shared by every instance; it holds whatever list
     * setImageList last stored.
     */
    public static List<Video> mediaList;
    ImageView saveImage;
    ImageView shareImage;
    RelativeLayout adLayout;
    CardView adCard;


    /**
     * Requests a native ad with the ad unit id from the ggl_native string. When an ad arrives it
     * is inflated into ad_unit_admob_small, filled, and made the only child of relativeLayout; on
     * failure the same layout and card go to NativeAds.loadNativeBanner. Any exception while
     * setting up the request is swallowed, so the activity still opens, just with no ad.
     */
    public static void loadNativeAd(final Activity activity, final RelativeLayout relativeLayout, final CardView view) {
        try {
            new c_2.a(activity, activity.getString(R.string.ggl_native)).a(new j.a() {
                public void a(j nativeAd) {
                    UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unit_admob_small, null);
                    ViewImageActivity.populateNativeAd(nativeAd, unifiedNativeAdView);
                    // Clearing first means a later ad replaces the one shown instead of being
                    // added beside it.
                    relativeLayout.removeAllViews();
                    relativeLayout.addView(unifiedNativeAdView);
                }
            }).a(new b_2() {
                public void a(int errorCode) {
                    // Fall back to the other native banner when this ad fails to load
                    NativeAds.loadNativeBanner(activity,relativeLayout,view);
                }
            }).a().a(new d_2.a().b("YOUR_TEST_DEVICE_ID").a());
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds each asset view by id and fills it. An asset the ad lacks has its view hidden:
     * INVISIBLE, which keeps the layout space, or GONE, used only for the icon. Any exception
     * leaves the view partly filled.
     */
    public static void populateNativeAd(j nativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        try {
            // Each of these ids must exist in the inflated layout; a missing one gives a null
            // view, and the first setVisibility or setText on it throws into the catch below.
            unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
            unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
            unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.ad_body));
            unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
            unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
            unifiedNativeAdView.setPriceView(unifiedNativeAdView.findViewById(R.id.ad_price));
            unifiedNativeAdView.setStarRatingView(unifiedNativeAdView.findViewById(R.id.ad_stars));
            unifiedNativeAdView.setStoreView(unifiedNativeAdView.findViewById(R.id.ad_store));
            unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
            ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.a());
            if (nativeAd.c() == null) {
                unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.c());
            }
            if (nativeAd.e() == null) {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.e());
            }
            if (nativeAd.d() == null) {
                unifiedNativeAdView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.d().a());
                unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.i() == null) {
                unifiedNativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getPriceView()).setText(nativeAd.i());
            }
            if (nativeAd.h() == null) {
                unifiedNativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                unifiedNativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) unifiedNativeAdView.getStoreView()).setText(nativeAd.h());
            }
            if (nativeAd.g() == null) {
                unifiedNativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) unifiedNativeAdView.getStarRatingView()).setRating(nativeAd.g().floatValue());
                unifiedNativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.f() == null) {
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(nativeAd.f());
                unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // Done only after every asset view is registered and filled, so the ad is attached to
            // the finished view.
            unifiedNativeAdView.setNativeAd(nativeAd);
            k videoController = nativeAd.j();
            if (videoController.b()) {
                videoController.a(new com.google.android.gms.ads.k.a() {
                    public void d() {
                        super.d();
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the reference itself, not a copy; it must be called before the activity is launched,
     * since onCreate uses mediaList straight away.
     */
    public static void setImageList(List<Video> imgList) {
        mediaList = imgList;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        // A missing extra falls back to the first page.
        currentPosition = getIntent().getIntExtra("position", 0);
        adCard = findViewById(R.id.adsroot);
        adLayout = findViewById(R.id.adLayout);
        loadNativeAd(this, adLayout, adCard);
        this.counterText = findViewById(R.id.totTextView);
        this.backArrow = findViewById(R.id.backArrow);
        this.saveImage = findViewById(R.id.saveImage);
        this.shareImage = findViewById(R.id.shareImage);
        this.imageViewPager = findViewById(R.id.imageViewPager);
        // The adapter gets the same list object that the counter, share and save read, so their
        // indices line up.
        this.imageViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mediaList));
        this.imageViewPager.setCurrentItem(this.currentPosition);
        // One-based for display: position 0 in a 5-item list shows "1/5".
        this.counterText.setText((this.currentPosition + 1) + "/" + mediaList.size());
        this.backArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewImageActivity.this.finish();
            }
        });
        this.shareImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Uses the page showing at click time, since the page listener keeps
                // currentPosition in sync, as this app's FileProvider URI that the receiver may read.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ViewImageActivity.this,
                        "fashion.point.snv.maxplayer.provider", new File(mediaList.get(currentPosition).getPath())));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Along with the image, a text line goes out with a Play Store link built from
                // this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application \n"
                        + "https://play.google.com/store/apps/details?id=" + ViewImageActivity.this.getPackageName());
                intent.setType("image/*");
                // The chooser lets the user pick the receiving app on each share.
                ViewImageActivity.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        this.saveImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The destination folder sits under external storage and is created with any
                    // missing parents on the first save.
                    String externalStorage = String.valueOf(Environment.getExternalStorageDirectory());
                    File dir = new File(externalStorage + "/DCIM/WhatsappStatus");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // The time in milliseconds gives each save its own name, then the extension
                    // including the dot, so "/a/b.jpg" gives ".jpg". A path with no dot makes
                    // substring(-1) throw, which lands in the catch below: nothing is saved and a
                    // toast says so.
                    File savedFile = new File(dir, "WhatsappImage_" + System.currentTimeMillis()
                            + mediaList.get(currentPosition).getPath().substring(mediaList.get(currentPosition).getPath().lastIndexOf(".")));
                    // try-with-resources closes both streams even when the copy throws. The loop
                    // copies up to 1024 bytes at a time until read returns -1 at end of file; a
                    // 2500-byte file goes over as 1024, 1024 and 452 bytes.
                    try (FileInputStream fileInputStream = new FileInputStream(mediaList.get(currentPosition).getPath());
                         FileOutputStream fileOutputStream = new FileOutputStream(savedFile)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = fileInputStream.read(buf)) > 0) {
                            fileOutputStream.write(buf, 0, len);
                        }
                    }
                    // When the copy left a file, its path and modified time are inserted into
                    // MediaStore so gallery apps list the image, and the toast shows where it
                    // went.
                    if (savedFile.exists()){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DATA, savedFile.getPath());
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
                    ViewImageActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    Toast.makeText(ViewImageActivity.this, "Saved :" + savedFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(ViewImageActivity.this, "Save Failed,Please try again !", Toast.LENGTH_SHORT).show();
                    }
                    // nextInt(3) yields 0, 1 or 2, so about one save in three shows an
                    // interstitial; this also runs after the failed-save toast.
                    if (new Random().nextInt(3)==1){
                        InterstitialAds.getInstance().showInterstitial();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ViewImageActivity.this, "Save Failed,Please try again !", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only onPageSelected does work: it records the new page and rewrites the counter, so
        // share and save act on the image shown. The other two callbacks are empty.
        this.imageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                ViewImageActivity.this.currentPosition = position;
                ViewImageActivity.this.counterText.setText((ViewImageActivity.this.currentPosition + 1) + "/" + mediaList.size());
            }
        });
    }
}
