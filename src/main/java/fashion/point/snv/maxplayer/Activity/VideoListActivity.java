/*
 * Shows the videos of one category, taken from the intent's "id" extra and titled by its "name"
 * extra, in a vertical RecyclerView with a search field and a sort menu. Each load fetches the
 * videos from VideoRepository in the stored sort order, inserts placeholder rows and builds a new
 * VideoAdapter, which then has to be attached to the RecyclerView. Typing in the search field
 * passes the query to the current adapter's filter. Picking a sort option saves the order in
 * AppPrefs, rebuilds the list and adapter, and attaches the new adapter.
 */
package fashion.point.snv.maxplayer.Activity;

import android.app.SearchManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.VideoAdapter;
import fashion.point.snv.maxplayer.model.Video;
import fashion.point.snv.maxplayer.model.VideoRepository;
import fashion.point.snv.maxplayer.prefs.AppPrefs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends AppCompatActivity {

    private SearchView searchView;
    /**
     * Replaced by a new instance on every load, so the search listener reads this field at call
     * time rather than keeping a reference.
     */
    public VideoAdapter adapter;
    /**
     * Holds the repository's list after the placeholder rows have been inserted into it.
     */
    private List<Video> videos;

    public RecyclerView recyclerView;

    private AppPrefs preferences;

    private String categoryId;
    private VideoRepository repository;

    /**
     * Full display width in pixels, system bars included, handed to every adapter this activity
     * builds.
     */
    private int screenWidth;

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videolist);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        Toolbar toolbar = findViewById(R.id.toolbar2);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        this.preferences = AppPrefs.getInstance(getApplicationContext());
        findViewById(R.id.swipeToRefresh).setEnabled(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        this.categoryId = getIntent().getStringExtra("id");
        this.repository = new VideoRepository(getApplicationContext());
        // Must run before setAdapter below, because loadVideos is what creates the adapter.
        loadVideos(this.preferences.getSortOrder());
        this.recyclerView = findViewById(R.id.rec);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Loads the folder's videos in the given order, with the ad rows, into a new adapter.
     */
    private void loadVideos(int sortOrder) {
        // The returned list is changed in place by the inserts below, so it has to be modifiable.
        this.videos = this.repository.getVideos(this.categoryId, sortOrder);
        // Copied before any insert, so this copy holds only the real videos.
        List<Video> originVideos = new ArrayList<>(this.videos);
        // Insert a placeholder entry (state 2) at every seventh position
        for (int j = 0; j < this.videos.size(); j += 7) {
            Video video = new Video();
            video.setState(2);
            this.videos.add(j, video);
        }
        this.adapter = new VideoAdapter(this, this.videos, originVideos, this.screenWidth, true, "video");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_toolbar, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        this.searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        EditText editText = this.searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(Color.WHITE);
        editText.setHint("Search here");
        editText.setHintTextColor(getResources().getColor(R.color.colorLightGray));
        // Replace the search field's cursor drawable through reflection
        try {
            // Sets TextView's private cursor resource field. If the lookup or the write throws,
            // the error is only printed and the field keeps its default cursor.
            Field declaredField = TextView.class.getDeclaredField("mCursorDrawableRes");
            declaredField.setAccessible(true);
            declaredField.set(editText, R.drawable.item_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) this.searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.WHITE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        this.searchView.setMaxWidth(Integer.MAX_VALUE);
        // Asks the keyboard to show no action key for the search field.
        this.searchView.setImeOptions(EditorInfo.IME_ACTION_NONE);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Discards cached row views so that rows shown after filtering are created fresh
                // instead of reused.
                VideoListActivity.this.recyclerView.getRecycledViewPool().clear();
                VideoListActivity.this.adapter.getFilter().filter(query);
                // Returning false leaves the SearchView to do its own default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                VideoListActivity.this.recyclerView.getRecycledViewPool().clear();
                VideoListActivity.this.adapter.getFilter().filter(query);
                return false;
            }
        });
        MenuItem item = null;
        // Stored orders 0 to 7 match the same menu items, in the same order, that
        // onOptionsItemSelected maps back to orders. Any other value leaves item null.
        switch (this.preferences.getSortOrder()) {
            case 0:
                item = menu.findItem(R.id.dnf);
                break;
            case 1:
                item = menu.findItem(R.id.dof);
                break;
            case 2:
                item = menu.findItem(R.id.dulf);
                break;
            case 3:
                item = menu.findItem(R.id.dusf);
                break;
            case 4:
                item = menu.findItem(R.id.faz);
                break;
            case 5:
                item = menu.findItem(R.id.fza);
                break;
            case 6:
                item = menu.findItem(R.id.slf);
                break;
            case 7:
                item = menu.findItem(R.id.ssf);
                break;
        }
        item.setChecked(true);
        return true;
    }

    private void applySort(int sortOrder) {
        // The order is saved before reloading, so onCreate and onCreateOptionsMenu pick it up on
        // the next start.
        this.preferences.setSortOrder(sortOrder);
        loadVideos(sortOrder);
        // Needed because loadVideos makes a new adapter, and the RecyclerView would otherwise keep
        // showing the old one.
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.search) {
            // The search item only opens its action view, so the selection is consumed here.
            return true;
        }
        switch (itemId) {
            case R.id.dnf:
                // Choosing the order that is already checked does nothing, so there is no needless
                // reload. The same check guards every sort case below.
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(0);
                }
                break;
            case R.id.dof:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(1);
                }
                break;
            case R.id.dulf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(2);
                }
                break;
            case R.id.dusf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(3);
                }
                break;
            case R.id.faz:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(4);
                }
                break;
            case R.id.fza:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(5);
                }
                break;
            case R.id.slf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(6);
                }
                break;
            case R.id.ssf:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    applySort(7);
                }
                break;
        }
        // The superclass result is returned for sort items as well, not a fixed true.
        return super.onOptionsItemSelected(menuItem);
    }
}
