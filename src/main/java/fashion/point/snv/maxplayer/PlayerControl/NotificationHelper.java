/*
 * Keeps PlayerService in the foreground with a media-style notification. updateNotification builds
 * PendingIntents that send action strings back to PlayerService, a content intent that opens
 * MainActivity's launcher entry, and, on Android O and later, the channel the builder names; it
 * then reposts the notification under id 555 through startForeground. removeNotification takes the
 * service out of the foreground and drops the notification. The NotificationManager is fetched
 * lazily the first time a channel is made.
 */
package fashion.point.snv.maxplayer.PlayerControl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaSessionCompat;

import fashion.point.snv.maxplayer.Activity.MainActivity;
import fashion.point.snv.maxplayer.R;

class NotificationHelper {
    private NotificationManager notificationManager;
    private final PlayerService playerService;

    public NotificationHelper(PlayerService playerService) {
        this.playerService = playerService;
    }

    /**
     * Wraps an explicit intent to PlayerService carrying the action string, so a tap arrives at
     * the service's start command; requestCode gives each of the three PendingIntents its own
     * code.
     */
    private PendingIntent createActionIntent(String action, int requestCode) {
        Intent intent = new Intent(this.playerService, PlayerService.class);
        intent.setAction(action);
        return PendingIntent.getService(this.playerService, requestCode, intent, 0);
    }

    /**
     * Called on every update; creating a channel whose id already exists does not add a second
     * one.
     */
    private void createNotificationChannel() {
       // The id must match the one passed to the builder below.
       NotificationChannel notificationChannel = new NotificationChannel("NOTIFICATION_ID", "Show Notification", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("show notification");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // getSystemService can return null, so channel creation is skipped then.
        if (this.notificationManager != null) {
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public void removeNotification() {
        // Passing true also removes the notification posted through startForeground.
        this.playerService.stopForeground(true);
    }

    public void updateNotification(String playerStatus) {
        PendingIntent playIntent = createActionIntent("PlayerService.ACTION_PAUSE", 1);
        // When the check against "PlaybackStatus.PAUSED" passes, the first action sends
        // ACTION_PLAY with code 2; otherwise it sends ACTION_PAUSE with code 1.
        if (playerStatus == "PlaybackStatus.PAUSED") {
            playIntent = createActionIntent("PlayerService.ACTION_PLAY", 2);
        }
        PendingIntent stopIntent = createActionIntent("PlayerService.ACTION_STOP", 3);
        Intent intent = new Intent(this.playerService, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(this.playerService, 0, intent, 0);
        // Cancels the earlier notification under id 555 before a new one is posted with that same
        // id.
        NotificationManagerCompat.from(this.playerService).cancel(555);
        // NotificationChannel exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Compact-view indices 0 and 1 are the two addAction calls in order, play/pause and stop,
        // so both show when collapsed; the cancel button reuses stopIntent.
        this.playerService.startForeground(555, new NotificationCompat.Builder(this.playerService, "NOTIFICATION_ID").setSmallIcon(R.drawable.exo_edit_mode_logo).setContentTitle("Music").setContentText("Hello World! Testing video service").setContentIntent(contentIntent).addAction(R.drawable.pause, "pause", playIntent).addAction(R.drawable.exo_icon_stop, "stop", stopIntent).setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle().setMediaSession(MediaSessionCompat.Token.fromToken(this.playerService.sessionToken)).setShowActionsInCompactView(new int[]{0, 1}).setShowCancelButton(true).setCancelButtonIntent(stopIntent)).build());
    }
}
