/*
 * Shows albums in a RecyclerView, drawing each entry as a folder card when its state is 1 and as a
 * native ad card for any other state. getItemViewType picks the row type from the album state,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only folder cards
 * with the album name and video count. Tapping a folder card opens VideoListActivity with that
 * album's bucket id and name as extras. The adapter keeps a reference to the list it was given, so
 * changes made to that list elsewhere show up after the next notify.
 */
package fashion.point.snv.maxplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fashion.point.snv.maxplayer.Activity.VideoListActivity;
import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.prefs.NativeAds;
import fashion.point.snv.maxplayer.model.Album;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Activity activity;
    public final List<Album> folders;

    private final int layoutType;

    public FolderAdapter(Activity activity, List<Album> folders, int layoutType) {
        this.activity = activity;
        this.folders = folders;
        this.layoutType = layoutType;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad rows get nothing bound here; their ad is requested once, when the holder is created.
        if (holder.getItemViewType() == 1) {
            final FolderHolder h = (FolderHolder) holder;
            // The holder is reused for different rows, so the position is stored on every bind;
            // the click listener reads it when tapped and opens the album the card shows now.
            h.position = position;
            h.nameView.setText(folders.get(position).bucketName);


            // count is held as text, so only the exact string "1" takes the singular: "1" gives "1
            // Video", while "3" gives "3 Videos".
            if (folders.get(position).count.equals("1")) {
                h.countView.setText(folders.get(position).count + " Video");

            } else {
                h.countView.setText(folders.get(position).count + " Videos");
            }
        }
    }

    /**
     * Returns 1 for state 1 and 2 for every other state. These are the only two values
     * onCreateViewHolder accepts.
     */
    @Override
    public int getItemViewType(int position) {
        if (folders.get(position).getState() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(activity);
        if (viewType == 1) {
            return new FolderHolder(li.inflate(R.layout.item_folder, parent, false));
        } else if (viewType == 2) {
            return new FolderAdHolder(li.inflate(R.layout.item_adlayout, parent, false));
        } else {
            // Reached only if a type other than the two values returned by getItemViewType arrives.
            throw new RuntimeException("The type has to be ONE or TWO");
        }

    }

    /**
     * Finds its views and sets the click listener once per holder. The listener looks up the album
     * by the position field at tap time, not at creation time.
     */
    class FolderHolder extends RecyclerView.ViewHolder {
        final TextView nameView, countView;
        final LinearLayout cardLayout;
        int position;

        FolderHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            countView = view.findViewById(R.id.duration);
            cardLayout = view.findViewById(R.id.card);
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity.getApplicationContext(), VideoListActivity.class);
                    intent.putExtra("id", folders.get(position).bucketId);
                    intent.putExtra("name", folders.get(position).bucketName);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Calls NativeAds.loadAdMobNative once per created holder, not once per bind, so a recycled ad
     * holder keeps whatever its first load put into its views.
     */
    private class FolderAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout adLayout;
        CardView adsRoot;

        FolderAdHolder(View view) {
            super(view);
            adLayout = view.findViewById(R.id.adLayout);
            adsRoot = view.findViewById(R.id.adsroot);
            NativeAds.loadAdMobNative(activity, adLayout, adsRoot);
        }
    }
}
