/*
 * Reads and writes the sort order, screen brightness, playback speed and lock flag in one private
 * preferences file. Each getter returns a default when its key is absent, and each setter saves
 * with apply, which writes in the background.
 */
package fashion.point.snv.maxplayer.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's and the lists' settings, kept in SharedPreferences.
 */
public class AppPrefs {
    private final SharedPreferences preferences;

    private AppPrefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call. All wrappers read the same file, so a value set through
     * one is seen by the next.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    public int getSortOrder() {
        // 0 when no order has been saved yet.
        return preferences.getInt("sort_order", 0);
    }

    public void setSortOrder(int sortOrder) {
        preferences.edit().putInt("sort_order", sortOrder).apply();
    }

    /**
     * The screen brightness as a fraction from 0 to 1.
     */
    public float getBrightness() {
        // 0.5 until a brightness is first saved.
        return preferences.getFloat("brightness", 0.5f);
    }

    public void setBrightness(float brightness) {
        preferences.edit().putFloat("brightness", brightness).apply();
    }

    public float getSpeed() {
        return preferences.getFloat("speed", 1f);
    }

    public void setSpeed(float speed) {
        preferences.edit().putFloat("speed", speed).apply();
    }

    public void setLocked(boolean locked) {
        preferences.edit().putBoolean("locked", locked).apply();
    }
}
