/*
 * Lists the videos of a playlist as cards showing a Glide-loaded thumbnail, the display name and
 * the duration. onCreateViewHolder and onBindViewHolder hand off to createPlaylistHolder and
 * bindPlaylistHolder, and every row uses the one playlist_card layout. Tapping a card calls a on
 * the player passed to the constructor, with the row position and 0L.
 */
package fashion.point.snv.maxplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ag;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.model.Video;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    public final ag player;
    private final List<Video> playlist;

    public PlaylistAdapter(Activity activity, List<Video> playlist, ag player) {
        this.activity = activity;
        this.playlist = playlist;
        this.player = player;

    }

    @Override
    public int getItemCount() {
        return playlist.size();
    }

    /**
     * viewType is ignored because the adapter has a single row layout.
     */
    public PlaylistHolder createPlaylistHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(activity);
        return new PlaylistHolder(li.inflate(R.layout.playlist_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createPlaylistHolder, so this cast always holds.
        bindPlaylistHolder((PlaylistHolder) holder, position);
    }

    public void bindPlaylistHolder(PlaylistHolder h, final int position) {
        // Stored on each bind because holders are recycled; the click handler reads this field to
        // pass the row that is on screen now.
        h.position = position;
        // Glide loads the thumbnail from the video's file path, off the main thread, into the
        // holder's image view.
        Glide.with(activity).load(playlist.get(position).getPath()).into(h.thumb);
        h.nameView.setText(playlist.get(position).getDisplayName());
        h.durationView.setText(playlist.get(position).getDuration());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPlaylistHolder(parent, viewType);
    }

    class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView nameView, durationView;
        int position;

        PlaylistHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
            nameView = view.findViewById(R.id.name);
            durationView = view.findViewById(R.id.duration);
            // The listener is set once per holder. It reads the position field at click time, so
            // it always acts on the row most recently bound to this holder.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    player.a(position, 0L);
                }
            });

        }
    }
}
