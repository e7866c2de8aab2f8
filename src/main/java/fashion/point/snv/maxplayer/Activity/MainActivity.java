/*
 * Shows the device's video folders as a list once storage access is granted. onCreate loads the
 * interstitial ad, sets up the list and either lists folders at once or asks for storage access
 * and waits for onRequestPermissionsResult. loadFolders takes the folders from VideoRepository,
 * puts ad rows among them and hands the result to a FolderAdapter. Until that call the list has no
 * adapter at all. The toolbar menu opens the status screen.
 */
package fashion.point.snv.maxplayer.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import fashion.point.snv.maxplayer.R;
import fashion.point.snv.maxplayer.adapter.FolderAdapter;
import fashion.point.snv.maxplayer.model.Album;
import fashion.point.snv.maxplayer.model.VideoRepository;
import fashion.point.snv.maxplayer.prefs.InterstitialAds;

import java.util.List;

/**
 * The launcher: the device's video folders.
 */
public class MainActivity extends AppCompatActivity {
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Each creation of this screen starts a fresh ad load, so an ad can be ready before any
        // screen asks to show one.
        InterstitialAds.getInstance().load(this);
        recyclerView = findViewById(R.id.rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The platform asks for storage access only from Android 6 on; before, it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Read and write access are asked for together under request code 1. The list keeps no
            // adapter until the answer reaches onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            loadFolders();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first permission
        // asked for. On a denial or an empty result nothing is loaded and the list stays blank.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
        }
    }

    private void loadFolders() {
        List<Album> albums = new VideoRepository(getApplicationContext()).getAlbums();
        // An ad row at every seventh position, as in a folder's video list.
        for (int i = 0; i < albums.size(); i += 7) {
            // Each insert shifts the later folders down by one, so the ad rows land at 0, 7, 14
            // and so on, with six folders between them. Two folders become ad, Clips, Movies: i =
            // 7 already exceeds the size of 3. An empty list gets no ad row.
            albums.add(i, new Album(2));
        }
        recyclerView.setAdapter(new FolderAdapter(this, albums, 1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.status) {
            startActivity(new Intent(this, WhatsappStatusActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
