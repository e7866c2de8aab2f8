package fashion.point.snv.maxplayer.PlayerControl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ag;

/**
 * Bound by the player screen: posts the playback notification, whose pause, play and stop actions
 * come back here.
 */
public class PlayerService extends Service {
    /**
     * One binder per service, whose getService returns this same instance. A bound screen
     * therefore shares the player, session and notification fields with onStartCommand.
     */
    private final IBinder binder = new LocalBinder();
    private MediaSessionCompat mediaSession;
    /** The media session's platform token, for the notification's media style. */
    public Object sessionToken;
    private NotificationHelper notificationHelper;
    private ag player;

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "PlayerService");
        // The platform token is read once, when the service is created, and stays valid until
        // onDestroy releases the session.
        sessionToken = mediaSession.getSessionToken().getToken();
        notificationHelper = new NotificationHelper(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The player that the notification controls; the notification shows it playing.
     */
    public void setPlayer(ag player) {
        this.player = player;
        // setPlayer must come before any notification action, since onStartCommand reaches the
        // player only through this field.
        notificationHelper.updateNotification("PlaybackStatus.PLAYING");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or an action other than the three below, changes nothing and only returns
        // the flag.
        String action = intent == null ? null : intent.getAction();
        if ("PlayerService.ACTION_PAUSE".equals(action)) {
            player.a(false);
            notificationHelper.updateNotification("PlaybackStatus.PAUSED");
        } else if ("PlayerService.ACTION_PLAY".equals(action)) {
            player.a(true);
            notificationHelper.updateNotification("PlaybackStatus.PLAYING");
        } else if ("PlayerService.ACTION_STOP".equals(action)) {
            player.a(false);
            // The notification is removed before stopSelf, so no stale notification outlives the
            // service.
            notificationHelper.removeNotification();
            stopSelf();
        }
        // If the process is killed, the system does not recreate the service with a null intent;
        // it waits for a new start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mediaSession.release();
        super.onDestroy();
    }
}
