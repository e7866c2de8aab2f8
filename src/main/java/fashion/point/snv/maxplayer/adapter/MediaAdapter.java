/*
 * Binds a mixed list of image entries and ad entries to a RecyclerView, and picks each row's
 * layout from the entry's state. Image rows load their file path with Glide. Tapping one opens
 * ViewImageActivity with the ad-free images list and the tapped image's index in that list. Ad
 * rows request a native ad when their holder is built. The items list sets the row count and
 * order, and images must hold the same Video objects without the ads so that indexOf can find
 * them.
 */
package fashion.point.snv.maxplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import fashion.point.snv.maxplayer.Activity.ViewImageActivity;
import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.prefs.NativeAds;
import fashion.point.snv.maxplayer.model.Video;

import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Video> items, images;
    Activity activity;

    public MediaAdapter(Activity activity, List<Video> items, List<Video> images) {
        this.activity = activity;
        this.items = items;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only holders for which getItemViewType() is 1 are bound. Ad rows get their content once, when the
        // holder is created.
        if (holder.getItemViewType() == 1) {
            ImageView imageView = holder.itemView.findViewById(R.id.wtsupImage);
            Glide.with(activity).load(items.get(position).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list goes to the viewer through a static setter, and only the index
                    // travels in the intent extra.
                    ViewImageActivity.setImageList(images);
                    // Example: with an ad at position 6, tapping position 7 gives the seventh
                    // image, found at index 6 of images. indexOf returns -1 if the entry is not in
                    // images.
                    activity.startActivity(new Intent(activity, ViewImageActivity.class).putExtra("position", images.indexOf(items.get(position))));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any state other than 1 counts as an ad, so onCreateViewHolder only receives 1 or 2 from
        // this method and its exception is not reached through it.
        return items.get(position).getState() == 1 ? 1 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        switch (viewType) {
            case 1:
                return new ImageHolder(inflater.inflate(R.layout.item_wtsupimage, parent, false));
            case 2:
               return new AdHolder(inflater.inflate(R.layout.item_adlayout, parent, false));
        }
        throw new RuntimeException("The type has to be ONE or TWO");
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdHolder extends RecyclerView.ViewHolder {
        RelativeLayout adLayout;
        CardView adCardView;

        AdHolder(View v) {
            super(v);
            adLayout = v.findViewById(R.id.adLayout);
            adCardView = v.findViewById(R.id.adsroot);
            NativeAds.loadAdMobNative(activity, adLayout, adCardView);
        }
    }
}
