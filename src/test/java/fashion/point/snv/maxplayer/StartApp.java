package fashion.point.snv.maxplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import fashion.point.snv.maxplayer.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as Android would (see README): external storage is the folder that -Dstorage
 * names, scanned into the media store; MainActivity starts as the launcher starts it; the rows on
 * screen are printed and a screenshot is written to -Dscreenshot (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File storage = new File(System.getProperty("storage", ".")).getAbsoluteFile();
        TestDevice.storage(storage);
        TestDevice.scan(storage);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestDevice.idle(activity);

        RecyclerView list = activity.findViewById(R.id.rec);
        List<String> names = TestDevice.rows(list, R.id.name);
        List<String> counts = TestDevice.rows(list, R.id.duration);
        System.out.println("Video folders in " + storage + ":");
        for (int i = 0; i < names.size(); i++) {
            System.out.println(names.get(i).equals("ad") ? "  [ad row]" : "  " + names.get(i) + " - " + counts.get(i));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
