/*
 * Scans a fixed folder under external storage on a background task for files whose path contains
 * .mp4. It builds a Video entry for each file with a readable size, modification date, name and
 * duration. The entries are listed vertically with an ad entry at the top and after every six
 * videos. The constructor measures the display width once for VideoAdapter, and onAttach replaces
 * the activity with the attached context. onPostExecute, on the main thread, inserts the ads and
 * sets the adapter, or shows the empty layout when no videos were found.
 */
package fashion.point.snv.maxplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.VideoAdapter;
import fashion.point.snv.maxplayer.model.Video;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("ValidFragment")
public class VideoListFragment extends Fragment {
    Activity activity;
    public VideoAdapter adapter;
    public RecyclerView recyclerView;
    public List<Video> videos;
    LinearLayout emptyLayout;
    ProgressBar progressBar;
    public int screenWidth;

    @SuppressLint("NewApi")
    public VideoListFragment(Activity activity) {
        this.activity = activity;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included, so screenWidth is the
        // full pixel width in the orientation at construction time.
        display.getRealMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wtsupvideo, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        emptyLayout = view.findViewById(R.id.noVideoLayout);
        recyclerView = view.findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        progressBar.setVisibility(View.GONE);
        new LoadVideosTask().execute();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    /**
     * Turns a byte count given as a decimal string into KB, MB or GB. It divides by 1024 at each
     * step and truncates, rather than rounds, to at most two decimals, using the default locale's
     * separator. Example: "1572864" is 1536 KB, which is not below 1024, so it becomes 1.5 MB and
     * returns "1.5 MB". "2048" gives "2 KB". A string that is not a number makes parseDouble
     * throw.
     */
    public static String formatSize(String length) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setRoundingMode(RoundingMode.FLOOR);
        double size = (Double.parseDouble(length)) / 1024;
        if (size < 1024) {
            return df.format(size) + " KB";
        } else {
            size = size / 1024;
            if (size < 1024) {
                return df.format(size) + " MB";
            } else {
                size = size / 1024;
                return df.format(size) + " GB";
            }
        }
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @SuppressLint("DefaultLocale")
        @Override
        protected Void doInBackground(Void... params) {
            videos = new ArrayList<>();
            try {
                String path = String.valueOf(Environment.getExternalStorageDirectory());
                File dir = new File(path + "/Whatsapp/Media/.statuses/");
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file.exists()) {
                            if(file.toString().contains(".mp4")){
                                Video  videoObj = new Video();
                                videoObj.setId("");
                                videoObj.setSize(formatSize(String.valueOf(file.length())));
                                // The date uses the device's default time zone in day-month-year
                                // form.
                                videoObj.setDate(new SimpleDateFormat("dd-MM-yyyy").format(file.lastModified()));
                                videoObj.setPath(file.getAbsolutePath());
                                videoObj.setDisplayName(file.getName());
                                videoObj.setState(1);
                                if (file.exists()) {
                                    String duration;
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    try {
                                        // The retriever reads the file through a content URI from
                                        // FileProvider. getUriForFile throws if the file lies
                                        // outside the provider's configured paths, and that ends
                                        // in the 00:00 fallback.
                                        retriever.setDataSource(activity, FileProvider.getUriForFile(activity, "fashion.point.snv.maxplayer.provider", file));
                                        // The duration arrives as a millisecond string. A missing
                                        // value, or one too large for an int, throws and also
                                        // falls back to 00:00.
                                        long millis = Integer.parseInt(String.valueOf(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                                        long hours = TimeUnit.MILLISECONDS.toHours(millis);
                                        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
                                        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                                        // Example: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes
                                        // and 3725 - 3720 = 5 seconds, so "01:02:05". 65000 ms has
                                        // no hour and gives "01:05".
                                        duration = hours >= 1 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
                                                : String.format("%02d:%02d", minutes, seconds);
                                    } catch (Exception ignored) {
                                        duration = "00:00";
                                    } finally {
                                        // release runs on both success and failure, so each
                                        // retriever is freed before the next file.
                                        retriever.release();
                                    }
                                    videoObj.setDuration(duration);
                                    videos.add(videoObj);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (videos.size() > 0) {
                // The copy is taken before ads go in, so VideoAdapter also receives the videos
                // alone, as the same objects.
                List<Video> onlyVideos = new ArrayList<>(videos);
                // Insert an ad entry at the top and then after every six videos
                int count = 0;
                // The size is reread on each pass, so inserted ads are counted too. With 8 videos,
                // an ad goes in at 0 and count becomes 7. With 9 entries, a second ad goes in at
                // 7, giving ad, six videos, ad, two videos. With 6 videos, only the top ad is
                // added.
                for (int i = 0; i < videos.size(); i++) {
                    if(i == count){
                        Video onlyAd = new Video();
                        onlyAd.setState(2);
                        videos.add(i, onlyAd);
                        count += 7;
                    }
                }
                adapter = new VideoAdapter(activity, videos, onlyVideos, screenWidth, true, "wtsupVideo");
                recyclerView.setAdapter(adapter);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
