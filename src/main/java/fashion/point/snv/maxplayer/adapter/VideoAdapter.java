/*
 * Shows video rows (state 1) and native ad rows (any other state) in a RecyclerView, and drives
 * playback, multi-select, search and per-file actions. Two lists are shared: videos is what the
 * screen shows and what filtering replaces, and allVideos is the full set that search reads and
 * playback receives; each delete removes the video from both. A long press starts an ActionMode
 * and sets selectionMode, and taps then toggle positions in selectedItems until the set is empty
 * or the mode is destroyed, which clears everything. Each row's overflow button opens a popup that
 * deletes, saves, shares, renames or describes the file, updating the file, its MediaStore row and
 * the list in place.
 */
package fashion.point.snv.maxplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import fashion.point.snv.maxplayer.Activity.VideoPlayerActivity;
import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.prefs.InterstitialAds;
import fashion.point.snv.maxplayer.prefs.NativeAds;
import fashion.point.snv.maxplayer.model.Video;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public final Activity activity;
    /**
     * Fixed for the adapter's lifetime, so every video row either always fills its size and date
     * views or never does.
     */
    public final Boolean showDetails;
    /**
     * When this equals "wtsupVideo", the row popup shows Save and hides Properties; any other
     * value shows Properties and hides Save.
     */
    String source;
    public List<Video> allVideos;
    /**
     * True from the first long press until onDestroyActionMode. While it is true, bind shows
     * checkboxes instead of the overflow button, and a tap toggles selection instead of starting
     * playback.
     */
    public boolean selectionMode = false;
    /**
     * Null whenever no selection is running. The long press checks for null so that only one
     * ActionMode is started, and onDestroyActionMode sets it back to null.
     */
    public ActionMode actionMode;
    int columns = 1;
    /**
     * Replaced by the list given to the constructor, and again by each filter result.
     */
    public List<Video> videos = new ArrayList<>();
    /**
     * Context menu for the selection: Play and Delete act on every position in selectedItems.
     * Finishing the mode, whether from code or by the user closing it, ends in
     * onDestroyActionMode, which resets all selection state.
     */
    public final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells ActionMode that the menu was not changed after it was created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.play:
                    playSelected();
                    return true;
                case R.id.delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Delete videos from device?");
                    // The count is the number of selected positions, so 3 selected rows read "3
                    // videos will be deleted permanently from device."
                    builder.setMessage(selectedItems.size() + " videos will be deleted permanently from device.");
                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only after the user confirms; CANCEL closes the dialog and
                            // leaves the selection and the mode as they were.
                            deleteSelected();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Setting actionMode to null lets the next long press start a new mode.
            // notifyDataSetChanged then rebinds every row so that checkboxes hide, the overflow
            // button returns and no row stays highlighted.
            selectionMode = false;
            actionMode = null;
            selectedItems.clear();
            VideoAdapter.this.notifyDataSetChanged();

        }
    };
    /**
     * Keys are positions in videos at the time they were selected. Unselecting deletes the key
     * instead of storing false, so size() is always the number of selected rows, and the keys come
     * back in ascending order.
     */
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private final List<Video> originalVideos;
    private final int screenWidth;

    public VideoAdapter(Activity context, List<Video> videos, List<Video> allVideos, int screenWidth, boolean showDetails, String source) {
        this.activity = context;
        this.allVideos = allVideos;
        this.screenWidth = screenWidth;
        this.videos = videos;
        this.showDetails = showDetails;
        this.source = source;
        originalVideos = videos;
        Log.e(videos.size() + "=========", "VideoAdapter: " + videos.size());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            final VideoHolder h = (VideoHolder) holder;
            // Stored on each bind because holders are recycled; every listener in VideoHolder
            // reads this field to find its video.
            h.position = position;
            h.nameView.setText(videos.get(position).getDisplayName());
            h.durationView.setText(videos.get(position).getDuration());
            if (showDetails) {
                h.sizeView.setText(String.format("Size: %s", videos.get(position).getSize()));
                h.dateView.setText(String.format("Modified: %s", videos.get(position).getDate()));
            }
            Glide.with(activity).load(videos.get(position).getPath()).into(h.thumb);

            // Bind follows selectionMode rather than holder state. The long press calls
            // notifyDataSetChanged when it starts the mode, so rows already on screen switch to
            // checkboxes too.
            if (selectionMode) {
                h.extraButton.setVisibility(View.INVISIBLE);
                h.checkBox.setVisibility(View.VISIBLE);
            } else {
                h.extraButton.setVisibility(View.VISIBLE);
                h.checkBox.setVisibility(View.INVISIBLE);
            }

            // The check state is read from selectedItems on every bind, so a recycled holder never
            // keeps the check of the row it showed before.
            if (selectedItems.get(position)) {
                h.itemView.setSelected(true);
                h.checkBox.setChecked(true);
            } else {
                h.itemView.setSelected(false);
                h.checkBox.setChecked(false);
            }
        }
    }

    /**
     * Short-circuits: the rename is attempted only when the source's parent directory and the
     * source itself exist. The result is false when either is missing or when File.renameTo fails.
     */
    public boolean renameFile(File from, File to) {
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for state 1 and 2 otherwise, matching the two types onCreateViewHolder accepts.
        if (videos.get(position).getState() == 1) {
            return 1;
        } else {
            return 2;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(activity);
        if (viewType == 1) {
            return new VideoHolder(li.inflate(R.layout.item_video_list, parent, false));
        } else if (viewType == 2) {
            return new VideoAdHolder(li.inflate(R.layout.item_adlayout, parent, false));
        } else {
            // Reached only for a view type other than the two that getItemViewType returns.
            throw new RuntimeException("The type has to be ONE or TWO");
        }

    }

    /**
     * For each selected position, deletes the MediaStore Files row whose data column equals the
     * file's absolute path; if the file still exists afterwards, the same delete is sent once
     * more. The list removal runs after all deletes, and the mode is finished last, because
     * onDestroyActionMode clears selectedItems, which both loops read.
     */
    public void deleteSelected() {
        for (int i = 0; i < selectedItems.size(); i++) {
            File fin = new File(videos.get(selectedItems.keyAt(i)).getPath());
            // MediaStore.Images.Media.DATA names the shared data column of MediaStore, so it also
            // matches rows in the Files table used here.
            String where = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = new String[]{fin.getAbsolutePath()};
            final ContentResolver contentResolver = activity.getContentResolver();
            Uri filesUri = MediaStore.Files.getContentUri("external");

            contentResolver.delete(filesUri, where, selectionArgs);
            if (fin.exists()) {
                contentResolver.delete(filesUri, where, selectionArgs);
            }
        }
        // Walks backwards so that a removal never shifts indices still to be checked. With
        // positions 1 and 3 selected, removing 3 first leaves 1 in place; going forwards, removing
        // 1 would move the old 3 to index 2 and delete the wrong video.
        for (int i = videos.size() - 1; i > -1; i--) {
            if (selectedItems.get(i)) {
                // A deleted video leaves allVideos too, so neither search nor playback brings it
                // back.
                allVideos.remove(videos.remove(i));
            }
        }
        notifyDataSetChanged();
        // Finishing the mode ends in onDestroyActionMode, which clears selectedItems and rebinds
        // the rows.
        actionMode.finish();
        InterstitialAds.getInstance().showInterstitial();
    }

    /**
     * The playlist follows list order, not the order of tapping, because SparseBooleanArray
     * returns its keys in ascending order. For example, selecting rows 4 then 1 gives a playlist
     * of row 1 then row 4, and the extra position 0 starts playback at row 1.
     */
    public void playSelected() {
        List<Video> selected = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            selected.add(videos.get(selectedItems.keyAt(i)));
        }
        VideoPlayerActivity.setPlaylist(selected);
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("position", 0);
        activity.startActivity(intent);
        // Finished only after the selection has been read, because onDestroyActionMode clears
        // selectedItems.
        actionMode.finish();
    }

    @Override
    public Filter getFilter() {
        // Matching is a case-insensitive substring test on the display name against all of
        // allVideos, not against the list on screen; for example "Cat" matches "my cat.mp4".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // This runs on a worker thread, so it builds its own list and leaves videos, which
                // the list on screen reads, to publishResults. An empty query restores the full
                // list. videos and allVideos then refer to the same list object, so removals from
                // videos also change allVideos.
                List<Video> filteredList = new ArrayList<>();
                if (charString.isEmpty()) {
                    filteredList = allVideos;
                } else {
                    for (Video video : allVideos) {
                        if (video.getDisplayName().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(video);
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the list on screen for the filter result and rebinds every row. allVideos
                // is left as it was, so the next query again searches everything.
                videos = (List<Video>) results.values;
                VideoAdapter.this.notifyDataSetChanged();
            }
        };
    }

    private class VideoAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout adLayout;
        CardView adsRoot;

        /**
         * The native ad is requested once per created holder, not once per bind.
         */
        VideoAdHolder(View view) {
            super(view);
            adLayout = view.findViewById(R.id.adLayout);
            adsRoot = view.findViewById(R.id.adsroot);
            NativeAds.loadAdMobNative(activity, adLayout, adsRoot);
        }
    }

    /**
     * Sets its click, long-press and overflow listeners once per holder. Each listener finds its
     * video through the position field that onBindViewHolder refreshes.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumb, extraButton;
        final TextView nameView, durationView;
        final CheckBox checkBox;
        TextView sizeView, dateView;
        int position;

        @SuppressLint("DefaultLocale")
        VideoHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.thumb);
            extraButton = view.findViewById(R.id.extra);
            nameView = view.findViewById(R.id.name);
            durationView = view.findViewById(R.id.duration);
            checkBox = view.findViewById(R.id.delete);
            sizeView = view.findViewById(R.id.size);
            dateView = view.findViewById(R.id.date);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Outside selection, playback gets the full allVideos list and starts at the
                    // tapped video's index there, not its index on screen. For example, when a
                    // search shows allVideos[5] at row 0, the intent carries position 5.
                    if (!selectionMode) {
                        VideoPlayerActivity.setPlaylist(allVideos);
                        Intent intent = new Intent(activity, VideoPlayerActivity.class);
                        intent.putExtra("position", allVideos.indexOf(videos.get(position)));
                        activity.startActivity(intent);
                    } else {
                        // Toggles this row. When that empties the selection, it finishes the mode
                        // and returns before setting the title, since the mode no longer exists.
                        if (selectedItems.get(position)) {
                            view.setSelected(false);
                            checkBox.setChecked(false);
                            selectedItems.delete(position);
                            if (selectedItems.size() == 0) {
                                actionMode.finish();
                                VideoAdapter.this.notifyDataSetChanged();
                                return;
                            }
                        } else {
                            view.setSelected(true);
                            checkBox.setChecked(true);
                            selectedItems.put(position, true);
                        }
                        // For example, two selected rows give the title "2 selected".
                        actionMode.setTitle(String.format("%d selected", selectedItems.size()));
                    }
                }
            });

            extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new popup is built on every tap, so the Save and Properties visibility is
                    // set again each time from source.
                    PopupMenu popup = new PopupMenu(activity, extraButton);
                    popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                    if (source.equals("wtsupVideo")) {
                        popup.getMenu().findItem(R.id.save).setVisible(true);
                        popup.getMenu().findItem(R.id.properties).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.save).setVisible(false);
                        popup.getMenu().findItem(R.id.properties).setVisible(true);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            AlertDialog.Builder builder;
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("Delete video from device?");
                                    builder.setMessage("Video will be deleted permanently from device.");
                                    builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes the MediaStore row for this file the same
                                            // way deleteSelected does, then removes the video from
                                            // both lists. notifyItemRangeChanged rebinds the rows
                                            // after it, so their holders pick up their new, lower
                                            // positions.
                                            File fin = new File(videos.get(position).getPath());
                                            String where = MediaStore.Images.Media.DATA + "=?";
                                            String[] selectionArgs = new String[]{fin.getAbsolutePath()};
                                            final ContentResolver contentResolver = activity.getContentResolver();
                                            Uri filesUri = MediaStore.Files.getContentUri("external");

                                            contentResolver.delete(filesUri, where, selectionArgs);
                                            if (fin.exists()) {
                                                contentResolver.delete(filesUri, where, selectionArgs);
                                            }
                                            allVideos.remove(videos.remove(position));
                                            VideoAdapter.this.notifyItemRemoved(position);
                                            VideoAdapter.this.notifyItemRangeChanged(position, videos.size());
                                        }
                                    });
                                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                    return true;
                                case R.id.save:
                                    try {

                                        // Copies the file into DCIM/WhatsappStatus on external
                                        // storage, creating the folder if needed, and then
                                        // registers the copy with MediaStore.
                                        String srcPath = videos.get(position).getPath();
                                        String dstPath = String.valueOf(Environment.getExternalStorageDirectory());
                                        File newDir = new File(dstPath + "/DCIM/WhatsappStatus");
                                        if (!newDir.exists()) {
                                            newDir.mkdirs();
                                        }

                                        // The name is "WhatsappVideo_", then the time in
                                        // milliseconds, then the source extension including its
                                        // dot. For example, 123,456,789 ms on "clip.mp4" gives
                                        // "WhatsappVideo_123456789.mp4". A path without a dot throws
                                        // here, and the catch below says the save failed.
                                        String newFileName = "WhatsappVideo_" + System.currentTimeMillis() + videos.get(position).getPath().substring(videos.get(position).getPath().lastIndexOf("."));
                                        File fileToSave = new File(newDir, newFileName);
                                        try (InputStream in = new FileInputStream(srcPath);
                                             OutputStream out = new FileOutputStream(fileToSave)) {

                                            // Copies in 1024-byte chunks until read returns -1.
                                            // try-with-resources closes both streams, even when
                                            // the copy throws.
                                            byte[] buf = new byte[1024];
                                            int len;

                                            while((len = in.read(buf))>0){
                                                out.write(buf, 0, len);
                                            }
                                        }
                                        if (!fileToSave.exists()) {
                                            Toast.makeText(activity, "Save Failed,Please try again !", Toast.LENGTH_SHORT).show();

                                        } else {
                                            // Adds a row to the MediaStore video table for the new
                                            // copy, with its path, modification time, name, size
                                            // and duration, so that media apps can find it.
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Video.Media.DATA, fileToSave.getPath());
                                            values.put(MediaStore.Video.Media.DATE_TAKEN, fileToSave.lastModified());
                                            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileToSave.getName());
                                            values.put(MediaStore.Video.Media.SIZE, fileToSave.length());
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            try {
                                                // Duration comes from MediaMetadataRetriever reading
                                                // the copy through the app's FileProvider URI. If
                                                // the metadata is missing, Long.parseLong throws and
                                                // the duration is stored as 0; the retriever is
                                                // released in every case.
                                                retriever.setDataSource(activity, FileProvider.getUriForFile(activity, "fashion.point.snv.maxplayer.provider", fileToSave));
                                                values.put(MediaStore.Video.Media.DURATION, Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                values.put(MediaStore.Video.Media.DURATION, 0);
                                            } finally {
                                                retriever.release();
                                            }
                                            activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                            Toast.makeText(activity, "Saved :" + fileToSave.getAbsolutePath(), Toast.LENGTH_SHORT).show();

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(activity, "Save Failed,Please try again !", Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    // no return here: after saving, continues into the share case
                                case R.id.share:

                                    // Shares the row's original file, not the saved copy, as
                                    // this app's FileProvider URI that the receiver may read.
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "fashion.point.snv.maxplayer.provider", new File(videos.get(position).getPath())));
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_TEXT, videos.get(position).getDisplayName());
                                    intent.putExtra(Intent.EXTRA_SUBJECT, videos.get(position).getDisplayName());
                                    activity.startActivity(Intent.createChooser(intent, "Share Video"));
                                    return true;

                                case R.id.rename:
                                    // Shows a bottom sheet for the new name. The file keeps its
                                    // original extension, and the dialog stays open until the user
                                    // cancels or a rename is attempted.
                                    final BottomSheetDialog renameDialog = new BottomSheetDialog(activity);
                                    renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    renameDialog.setContentView(R.layout.dialog_rename);
                                    final EditText text = renameDialog.findViewById(R.id.newName);
                                    TextView ok = renameDialog.findViewById(R.id.ok);
                                    View cancel = renameDialog.findViewById(R.id.cancel);


                                    cancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            renameDialog.dismiss();
                                        }
                                    });

                                    assert ok != null;
                                    ok.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // An empty name shows a toast and leaves the dialog
                                            // open for another try.
                                            if (text != null && !(text.getText().toString().equals(""))) {
                                                File from = new File(videos.get(position).getPath());
                                                // The new file sits in the same folder, named with
                                                // the typed text plus the old extension:
                                                // "/sdcard/Movies/a.mp4" with "b" becomes
                                                // "/sdcard/Movies/b.mp4".
                                                File to = new File(new File(videos.get(position).getPath()).getParent(), text.getText() + videos.get(position).getPath().substring(videos.get(position).getPath().lastIndexOf(".")));
                                                if (renameFile(from, to)) {
                                                    // On success, the MediaStore row is found by the old
                                                    // path and given the new path, time and name. The
                                                    // Video object is then updated in place; its display
                                                    // name is set to the typed text without the
                                                    // extension.
                                                    ContentValues values = new ContentValues();
                                                    values.put(MediaStore.Video.Media.DATA, to.getPath());
                                                    values.put(MediaStore.Video.Media.DATE_TAKEN, to.lastModified());
                                                    values.put(MediaStore.Video.Media.DISPLAY_NAME, to.getName());
                                                    activity.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + "=?", new String[]{from.getPath()});
                                                    videos.get(position).setDisplayName(text.getText().toString());
                                                    videos.get(position).setPath(to.getPath());
                                                    VideoAdapter.this.notifyItemChanged(position);
                                                    renameDialog.dismiss();
                                                } else {
                                                    // On failure the file and the list are left
                                                    // unchanged.
                                                    renameDialog.dismiss();
                                                    Toast.makeText(activity, "Rename Fail, Please try again", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(activity, "Please enter name", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    renameDialog.show();
                                    return true;
                                case R.id.properties:
                                    // Shows name, duration, size, path and date for this row in a
                                    // dialog; the OK button closes it through onPropertiesOk.
                                    builder = new AlertDialog.Builder(activity);
                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    builder.setTitle("Properties");
                                    View layout = inflater.inflate(R.layout.dialog_properties, null);
                                    TextView name = layout.findViewById(R.id.name);
                                    name.setText(videos.get(position).getDisplayName());
                                    TextView duration = layout.findViewById(R.id.duration);
                                    duration.setText(videos.get(position).getDuration());
                                    TextView fsize = layout.findViewById(R.id.fsize);
                                    fsize.setText(videos.get(position).getSize());
                                    TextView location = layout.findViewById(R.id.location);
                                    location.setText(videos.get(position).getPath());
                                    TextView date = layout.findViewById(R.id.date);
                                    date.setText(videos.get(position).getDate());
                                    builder.setView(layout).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            onPropertiesOk(dialog, which);
                                        }
                                    });
                                    builder.show();
                                    return true;
                                default:
                                    return true;
                            }
                        }
                    });
                    popup.show();
                }
            });

            // The first long press starts the ActionMode and rebinds every row so checkboxes
            // appear; later long presses only toggle their own row. Unselecting the last row
            // finishes the mode. Returning true consumes the event, so a plain click does not fire
            // as well.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (actionMode == null) {
                        // The cast requires the hosting activity to be an AppCompatActivity; any
                        // other activity throws a ClassCastException here.
                        actionMode = ((AppCompatActivity) activity).startSupportActionMode(actionModeCallback);
                        VideoAdapter.this.notifyDataSetChanged();
                    }
                    selectionMode = true;

                    if (!selectedItems.get(position)) {
                        checkBox.setChecked(true);
                        view.setSelected(true);
                        selectedItems.put(position, true);
                    } else {
                        checkBox.setChecked(false);
                        view.setSelected(false);
                        selectedItems.delete(position);
                        if (selectedItems.size() == 0) {
                            actionMode.finish();
                            return true;
                        }
                    }

                    actionMode.setTitle(String.format("%d selected", selectedItems.size()));
                    return true;
                }
            });
        }

        void onPropertiesOk(DialogInterface dialog, int which) {

        }
    }
}
