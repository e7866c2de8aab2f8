/*
 * Scans a fixed folder under external storage on a background task for files whose path contains
 * .jpg or .png. It shows them in a three-column grid with a full-width ad entry after every six
 * images. The background step only fills the images field. onPostExecute, on the main thread,
 * copies that list, inserts the ads and builds the MediaAdapter, or shows the empty layout when
 * nothing was found. onAttach replaces the activity passed to the constructor with the context the
 * fragment is attached to.
 */
package fashion.point.snv.maxplayer.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.MediaAdapter;
import fashion.point.snv.maxplayer.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ImageListFragment extends Fragment {
    Activity activity;
    public List<Video> images;
    public MediaAdapter adapter;
    public RecyclerView recyclerView;
    LinearLayout noVideoLayout;

    public ImageListFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wtsupimage, container, false);
        noVideoLayout = view.findViewById(R.id.noVideoLayout);
        recyclerView = view.findViewById(R.id.rec);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPadding(0, 2, 4, 0);
        // The scan runs each time the view is created, so a new list and adapter replace the old
        // ones.
        new LoadImagesTask().execute();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    private class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            images = new ArrayList<>();
            try {
                String path = String.valueOf(Environment.getExternalStorageDirectory());
                File dir = new File(path + "/Whatsapp/Media/.statuses/");
                // listFiles returns null for a missing or unreadable folder. The exception that
                // follows is caught below and the list stays empty, which leads to the empty
                // layout.
                File[] files = dir.listFiles();
                if (files.length > 0) {
                    Video imageObj;
                    for (File file : files) {
                        if (file.exists()) {
                            if (file.toString().contains(".jpg") || file.toString().contains(".png")) {
                                imageObj = new Video();
                                imageObj.setPath(file.getAbsolutePath());
                                // State 1 marks a real image, and MediaAdapter and the span lookup
                                // treat any other state as an ad.
                                imageObj.setState(1);
                                images.add(imageObj);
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
            if (images.size() > 0) {
                // The copy is taken before ads are inserted, so the viewer list holds only images,
                // as the same objects that are in the mixed list.
                List<Video> onlyImages = new ArrayList<>(images);
                // Insert an ad entry after every six images
                int count = 6;
                // images.size() is read on each pass, so the loop also walks over inserted ads.
                // With 14 images, an ad goes in at index 6 and count becomes 13, then a second ad
                // goes in at 13, giving 16 entries. With exactly 6 images, i never reaches 6 and
                // no ad is added.
                for (int i = 0; i < images.size(); i++) {
                    if(i == count){
                        Video onlyAd = new Video();
                        onlyAd.setState(2);
                        images.add(i, onlyAd);
                        count += 7;
                    }
                }
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Ad entries take the full row
                        return images.get(position).getState() == 1 ? 1 : 3;
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                adapter = new MediaAdapter(activity, images, onlyImages);
                recyclerView.setAdapter(adapter);
            } else {
                noVideoLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
