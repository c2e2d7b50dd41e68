/*
 * Runs music playback in a bound Android service. A client binds, takes the LocalBinder, registers
 * a callback listener and calls methods such as playMusic, pauseMusic and seekToPosition, while
 * the service moves one MediaPlayer through prepare, start, pause, stop and reset. Audio focus
 * changes, the headphone-unplug broadcast, media keys from the media session and taps on the
 * notification's buttons all act on the same player or become integer commands passed to the
 * listener's onRequestCommand, so the client decides what next, previous or play/pause mean. State
 * changes report a MEDIA_STATES value to the listener, post an event through
 * PlayerNotificationManager and rebuild the media notification, and whether the player is playing
 * decides if the service runs in the foreground. A sleep timer kept in the binder pauses playback
 * after a delay.
 */
package com.sylevex.musike;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media.app.NotificationCompat;

import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.utils.GlideApp;
import com.sylevex.musike.utils.PlayerNotificationManager;

/**
 * The class is its own listener for completion, preparation, errors, seeks and focus changes, so
 * every player callback lands in the methods below and works on the fields of one instance.
 */
public class MediaService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener {

    /**
     * Command codes travel as the int extra under EXTRA_COMMAND and reach onRequestCommand
     * unchanged; notificationAction also uses each code as its PendingIntent request code, so the
     * codes must stay distinct.
     */
    public static final int COMMAND_PLAY_PAUSE = 1;
    public static final int COMMAND_PLAY_SONG = 2;
    public static final int COMMAND_NEXT = 3;
    public static final int COMMAND_PREVIOUS = 4;
    private static final int COMMAND_SHUFFLE = 5;
    private static final int COMMAND_REPEAT = 6;
    private static final int COMMAND_GET_INFO = 7;
    public static final int COMMAND_EXPAND_PLAYER = 8;
    public static final int COMMAND_PAUSE_SONG = 9;
    public static final int COMMAND_STOP = 10;
    public static final int COMMAND_RESUME_SONG = 11;

    /**
     * Key under which notificationAction stores a command and onStartCommand reads it back.
     */
    private static final String EXTRA_COMMAND = "extra_command";

    /**
     * The same id goes to startForeground, notify and cancel, so each update replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 13;
    private static final String CHANNEL_ID = "com.sylevex.musike.channel";

    /**
     * Handed out by onBind; as an inner class its methods reach this service's fields directly.
     */
    final IBinder iBinder = new MediaService.LocalBinder();
    /**
     * Single client callback, set through LocalBinder.setListener and null until then, which is
     * why each use is guarded.
     */
    private onMediaPlayerCallbackListener mlistener;
    /**
     * Null until initMediaPlayer gets audio focus, and set back to null in onDestroy; most binder
     * methods return early while it is null.
     */
    private MediaPlayer mediaPlayer = null;
    private String mAudioFile;
    /**
     * Milliseconds at which a paused track continues; written by pauseMedia and seekMedia, read by
     * resumeMedia and getPosition, and zeroed by playMedia.
     */
    private int resumePosition;
    private AudioManager audioManager;
    /**
     * Track whose name, artist and art fill the notification; while it is null, updateNotification
     * removes the notification instead.
     */
    private SongsData songsData;

    private NotificationManager mNotificationManager;
    private MediaSessionCompat mMediaSessionCompat;
    /**
     * True between startForeground and the matching stopForeground, so startForegroundIfNeed
     * changes the service state only when playback state changes.
     */
    private boolean isForeground;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The session lives as long as the service and is released in onDestroy; its callback
        // turns hardware media keys into listener commands.
        mMediaSessionCompat = new MediaSessionCompat(this, this.getClass().getName());
        mMediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSessionCompat.setCallback(new MediaSessionCompatCallback());
        // The system hands media keys only to an active session.
        mMediaSessionCompat.setActive(true);
    }

    @Override
    public void onDestroy() {
        // The player, its noise receiver, the audio focus and the media session are let go.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            unregisterReceiver(becomingNoisyReceiver);
            removeAudioFocus();
        }
        mMediaSessionCompat.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent, including a notification button press, first makes sure a player
        // exists; if focus is refused the player stays null.
        if (mediaPlayer == null) initMediaPlayer();

        if (intent != null && intent.hasExtra(EXTRA_COMMAND)) {
            Log.d("SERVICE", "Extra Command");
            int command = intent.getIntExtra(EXTRA_COMMAND, -1);

            // Tapping the notification body opens MainActivity instead of reaching the listener;
            // CLEAR_TASK together with NEW_TASK drops any activities already in that task.
            if (command == COMMAND_EXPAND_PLAYER) {
                Intent mainIntent = new Intent();
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.setClass(this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                return START_NOT_STICKY;
            }

            // Other commands are only forwarded; with no listener set they are dropped, and
            // START_NOT_STICKY keeps the system from recreating the service to redeliver them.
            if (mlistener != null) {
                mlistener.onRequestCommand(command);
            }

            return Service.START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // stopMedia resets the player to idle, so the next track has to go through playMusic
        // again; the notification built here sees isPlaying false and the service leaves the
        // foreground.
        stopMedia();
        if (mlistener != null) {
            mlistener.onStatusUpdate(MEDIA_STATES.COMPLETED);
        }
        PlayerNotificationManager.postNotificationName(PlayerNotificationManager.completion);
        updateNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        playMedia();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Only the log message depends on the kind of error; every error resets the player below.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED " + extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN " + extra);
                break;
        }
        mediaPlayer.reset();
        PlayerNotificationManager.postNotificationName(PlayerNotificationManager.error);
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which reports COMPLETED to the listener.
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // mPausedFocus marks a pause caused by losing focus, so regaining focus resumes
            // playback only when a focus loss was what paused it.
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocus = true;
                Log.d("MediaService", "Focus Gain");
                if (mediaPlayer != null) {
                    if (mPausedFocus) {
                        resumeMedia();
                        mPausedFocus = false;
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                mFocus = false;
                Log.d("MediaService", "Focus Lost");
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pauseMedia();
                        mPausedFocus = true;
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocus = false;
                Log.d("MediaService", "Focus TRANSIENT");
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        pauseMedia();
                        mPausedFocus = true;
                    }
                }
                break;
            // Ducking keeps playing at full volume: only a log line is written and mFocus is left
            // as it was.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d("MediaService", "Focus Duck");
                break;
        }
    }

    /**
     * mFocus caches whether focus is held so checkFocus can skip a new request; initMediaPlayer
     * and onAudioFocusChange set it.
     */
    private boolean mPausedFocus = false;
    private boolean mFocus = false;
    private final String TAG = "MediaService";
    /**
     * Registered once for each player that initMediaPlayer creates, and unregistered in onDestroy
     * only when a player exists, so both steps follow the player's lifetime.
     */
    private void registerBecomingNoisyReceiver() {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, intentFilter);
    }

    private boolean requestAudioFocus() {
        // Stores the AudioManager that removeAudioFocus later uses, so removeAudioFocus depends on
        // at least one request having run first; the request asks for long-term focus on the music
        // stream and later changes arrive at onAudioFocusChange.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "Focus Gained");
            return true;
        }
        return false;
    }

    private boolean removeAudioFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Fires after any seekTo, including the one resumeMedia makes before restarting playback.
     */
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (mlistener != null) {
            mlistener.onStatusUpdate(MEDIA_STATES.SEEK_COMPLETE);
        }
        updateNotification();
    }

    /**
     * Status values delivered through onStatusUpdate.
     */
    public enum MEDIA_STATES {
        PLAYING, COMPLETED, PAUSED, RESUMED, SEEK_COMPLETE, STOPPED
    }

    /**
     * The player is created only after focus is granted, so its existence means focus was held
     * when it was made; reset leaves it idle, the state that accepts setDataSource.
     */
    private void initMediaPlayer() {
        if (requestAudioFocus()) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.reset();
            mFocus = true;
            registerBecomingNoisyReceiver();
        } else {
           mediaPlayer = null;
        }
    }

    /**
     * Returns true at once while focus is cached as held; otherwise it asks again, which lets
     * playback restart after an earlier loss.
     */
    public boolean checkFocus() {
        if (mFocus) {
            return mFocus;
        }
        return requestAudioFocus();
    }

    /**
     * Runs from onPrepared once prepareAsync finishes. If focus is refused the track stays
     * prepared but silent, and resumePosition is still set to 0, so a later resume starts from the
     * beginning.
     */
    private void playMedia() {
        if (!mediaPlayer.isPlaying()) {
            if (checkFocus()) {
                mediaPlayer.start();
                if (mlistener != null) {
                    mlistener.onStatusUpdate(MEDIA_STATES.PLAYING);
                    PlayerNotificationManager.postNotificationName(PlayerNotificationManager.start, songsData);
                }
                updateNotification();
            }
            resumePosition = 0;
        }
    }



    /**
     * Stops only a playing player, but always rebuilds the notification and then resets, so a
     * paused player also ends up idle and needs a new data source and prepare before it can play.
     */
    private void stopMedia() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.stop);
        }
        // The notification is built while the player is not playing, so startForegroundIfNeed
        // takes its not-playing branch and leaves the foreground.
        updateNotification();
        mediaPlayer.reset();
    }

    /**
     * The position is read even when already paused, so repeated calls, such as one from the noisy
     * receiver, keep the same value; pausing at 42000 ms leaves resumePosition at 42000 for
     * resumeMedia.
     */
    private void pauseMedia() {
        if(mediaPlayer.isPlaying()) mediaPlayer.pause();
        resumePosition = mediaPlayer.getCurrentPosition();

        if (mlistener != null) {
            mlistener.onStatusUpdate(MEDIA_STATES.PAUSED);
            PlayerNotificationManager.postNotificationName(PlayerNotificationManager.pause);
        }
        updateNotification();
    }

    /**
     * Seeks to the saved position before starting, and that seek later reaches onSeekComplete;
     * clearing mPausedFocus stops a later focus gain from resuming a second time.
     */
    private void resumeMedia() {
        if (!mediaPlayer.isPlaying()) {
            if (checkFocus()) {
                mediaPlayer.seekTo(resumePosition);
                mediaPlayer.start();
                if (mlistener != null) {
                    mlistener.onStatusUpdate(MEDIA_STATES.RESUMED);
                    PlayerNotificationManager.postNotificationName(PlayerNotificationManager.resume);
                }
                updateNotification();
                mPausedFocus = false;
            }
        }
    }

    private boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * While playing the seek goes straight to the player; while paused it only moves the saved
     * position, which resumeMedia applies. Seeking to 90000 while paused makes the next resume
     * start at 90000 ms.
     */
    private void seekMedia(int position) {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(position);
        } else {
            resumePosition = position;
        }
    }

    /**
     * Stops like stopMedia but also reports COMPLETED, as a finished track would.
     */
    private void stopMediaClipped() {
        stopMedia();
        if (mlistener != null) {
            mlistener.onStatusUpdate(MEDIA_STATES.COMPLETED);
        }
        updateNotification();
    }

    /**
     * Implemented by the bound client; onRequestCommand receives the COMMAND_ codes from
     * notification buttons, start intents and media keys.
     */
    public interface onMediaPlayerCallbackListener {
        void onStatusUpdate(MEDIA_STATES status);
        void onRequestCommand(int command);
    }

    /**
     * Each binder method checks for a null player itself, because no player exists before the
     * first start or play call or after focus was refused.
     */
    public class LocalBinder extends Binder {
        private final int MSG_SLEEP_TIMER = 1;
        private long interval;
        private long timeSetAt;

        // Sleep timer: pauses playback when the delayed message arrives
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the looper of the thread that built the binder, because the Handler was
                // created without a Looper argument.
                if (msg.what == MSG_SLEEP_TIMER) {
                    Log.d("MediaService", "Event Occured");
                    pauseMusic();
                }
            }
        };

        public MediaService getService() {
            return MediaService.this;
        }

        /**
         * Gives the live position while playing, the saved resume position while paused, and -1
         * when no player exists; pausing at 42000 ms makes it return 42000.
         */
        public int getPosition() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    return mediaPlayer.getCurrentPosition();
                else {
                    if (resumePosition >= 0) {
                        return resumePosition;
                    }
                }
            }
            return -1;
        }

        /**
         * Returns 0 once the source is set and preparation has begun; playback starts later in
         * onPrepared. If focus is refused the player stays null, setDataSource throws, the
         * exception is caught and -1 comes back, as it does for any failure in setDataSource or
         * prepareAsync.
         */
        public int playMusic(SongsData songsData) {
            int rVal = -1;
            // songsData is stored before stopMedia runs, so the notification rebuilt inside
            // stopMedia already shows the new track.
            mAudioFile = songsData.getData();
            MediaService.this.songsData = songsData;
            try {
                if(mediaPlayer == null) initMediaPlayer();
                else {
                    // Stopping and resetting return an existing player to idle, the only state in
                    // which setDataSource is accepted.
                    stopMedia();
                    mediaPlayer.reset();
                }
                mediaPlayer.setDataSource(mAudioFile);
                mediaPlayer.prepareAsync();
                rVal = 0;
            } catch(Exception e) {

            }

            return rVal;
        }

        public void stopMusic() {
            if (mediaPlayer == null) return;
            stopMedia();
        }

        public void pauseMusic() {
            if (mediaPlayer == null) return;
            pauseMedia();
        }

        public void resumeMusic() {
            if (mediaPlayer == null) return;
            resumeMedia();
        }

        public void seekToPosition(int msec) {
            if (mediaPlayer == null) return;
            seekMedia(msec);
        }

        public void stopClippedMedia() {
            if (mediaPlayer == null) return;
            stopMediaClipped();
        }

        public void setListener(onMediaPlayerCallbackListener listener) {
            mlistener = listener;
        }

        /**
         * Returns false when there is no player. With an interval of 600000 set at time T,
         * getRemainingTime returns 480000 at T+120000, and at T+600000 the handler pauses
         * playback.
         */
        public boolean setTimer(long interval) {
            if (mediaPlayer == null) return false;
            Message msg = handler.obtainMessage(MSG_SLEEP_TIMER);

            timeSetAt = System.currentTimeMillis();
            this.interval = interval;

            handler.sendMessageDelayed(msg, interval);
            return true;
        }

        /**
         * The fields are cleared only when a timer message is still queued.
         */
        public void cancelTimer() {
            if (handler.hasMessages(MSG_SLEEP_TIMER)) {
                handler.removeMessages(MSG_SLEEP_TIMER);
                timeSetAt = 0;
                interval = 0;
            }
        }

        /**
         * Returns -1 when no timer message is queued, otherwise the interval minus the wall-clock
         * time elapsed since setTimer.
         */
        public long getRemainingTime() {
            if (handler.hasMessages(MSG_SLEEP_TIMER)) {
                long curTime = System.currentTimeMillis();
                long timElapsed = curTime - timeSetAt;
                return interval - timElapsed;
            } else {
                return -1;
            }
        }

        /**
         * Returns -1 when there is no player, otherwise that player's audio session id.
         */
        public int getAudioSession() {
            if (mediaPlayer == null) return -1;
            return mediaPlayer.getAudioSessionId();
        }
    }

    /**
     * Android sends ACTION_AUDIO_BECOMING_NOISY when output is about to switch to the speaker, for
     * example when headphones are unplugged, so playback pauses instead of continuing aloud.
     */
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pauseMedia();
        }
    };

    class MediaSessionCompatCallback extends MediaSessionCompat.Callback {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            // Only ACTION_MEDIA_BUTTON intents are handled; any other intent returns false.
            if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event == null) return super.onMediaButtonEvent(mediaButtonEvent);
                // We don't handle long presses.
                if (event.getRepeatCount() != 0 || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                int keyCode = event.getKeyCode();
                // The play, pause and play/pause keys all map to COMMAND_PLAY_PAUSE, leaving the
                // toggle to the listener; unknown keys are still consumed by returning true.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        if(mlistener != null)
                            mlistener.onRequestCommand(COMMAND_NEXT);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        if (mlistener != null)
                            mlistener.onRequestCommand(COMMAND_PREVIOUS);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        if (mlistener != null)
                            mlistener.onRequestCommand(COMMAND_PLAY_PAUSE);
                        Log.d("Testing", "pause");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        if (mlistener != null)
                            mlistener.onRequestCommand(COMMAND_PLAY_PAUSE);
                        Log.d("Testing", "play song");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        if (mlistener != null)
                            mlistener.onRequestCommand(COMMAND_PLAY_PAUSE);
                        Log.d("Testing", "play pause");
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        if (mlistener != null)
                            mlistener.onRequestCommand(COMMAND_STOP);
                        break;
                    default:
                        break;
                }
                return true;
            }

            return false;
        }
    }

    /**
     * Rebuilds the notification from songsData and the player's state at the moment of the call;
     * every state change calls it.
     */
    private void updateNotification() {
        if (songsData == null) { // CLEAR IT ALL
            mNotificationManager.cancel(NOTIFICATION_ID);
            return;
        }

        // Android 8 and later needs a channel before posting; creating one with an id that already
        // exists keeps the existing channel, and low importance keeps updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Media playback controls");
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        String songName = songsData.getSongName();
        String artist = songsData.getArtist();
        String albumArt = songsData.getAlbumArt();

        // Android 7 and later gets a MediaStyle notification with standard actions, while older
        // versions get custom RemoteViews layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateNotificationModern(songName, artist, albumArt);
        } else {
            updateNotificationClassic(songName, artist, albumArt);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateNotificationModern(String songName, String artist, String albumArt) {
        // Album art loads asynchronously at 128 dp, and the notification is built only in the
        // Glide callback, with the default image used when loading fails.
        GlideApp.with(getApplicationContext())
                .asBitmap()
                .load(albumArt)
                .centerCrop()
                .placeholder(R.drawable.defaultmusic)
                .error(R.drawable.defaultmusic)
                .override(UtilHelper.dpToPixels(128))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        updateNotification(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        updateNotification(BitmapFactory.decodeResource(getResources(), R.drawable.defaultmusic));
                    }

                    private void updateNotification(Bitmap icon) {
                        // setShowActionsInCompactView(0, 1, 2) refers to the three actions in the
                        // order they are added: previous, play/pause, next. The notification is
                        // ongoing only while playing, so once paused it can be swiped away.
                        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
                        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                                .setStyle(style.setShowActionsInCompactView(0,1, 2))
                                .setSmallIcon(R.drawable.ic_music_note)
                                .setLargeIcon(icon)
                                .setContentTitle(songName)
                                .setContentText(artist)
                                .setContentIntent(notificationAction(COMMAND_EXPAND_PLAYER))
                                .setOngoing(isPlaying())
                                .setAutoCancel(!isPlaying())
                                .setShowWhen(false)
                                .addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_prev, getString(R.string.action_previous), notificationAction(COMMAND_PREVIOUS)))
                                .addAction(new androidx.core.app.NotificationCompat.Action(isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play, getString(R.string.action_play_pause), notificationAction(COMMAND_PLAY_PAUSE)))
                                .addAction(new androidx.core.app.NotificationCompat.Action(R.drawable.ic_next, getString(R.string.action_next), notificationAction(COMMAND_NEXT)))
                                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
                        startForegroundIfNeed(builder.build());
                    }
                });
    }

    /**
     * Posts the notification first with the default thumbnail; Glide then loads the art into each
     * layout, and NotificationTarget posts again under NOTIFICATION_ID so the art shows in the
     * same notification.
     */
    private void updateNotificationClassic(String songName, String artist, String albumArt) {
        RemoteViews rv_header = new RemoteViews(getPackageName(), R.layout.notification_small);
        RemoteViews rv_contents = new RemoteViews(getPackageName(), R.layout.notification_big);

        updateNotificationClassic(rv_header, songName, artist);
        updateNotificationClassic(rv_contents, songName, artist);

        Notification l_notification = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music_note)
                .setContentTitle(songName)
                .setCustomContentView(rv_header)
                .setCustomBigContentView(rv_contents)
                .setOngoing(isPlaying())
                .setAutoCancel(!isPlaying())
                .setContentIntent(notificationAction(COMMAND_EXPAND_PLAYER))
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .build();

        startForegroundIfNeed(l_notification);

        updateNotificationClassicSongArt(rv_header, l_notification, albumArt, 64);
        updateNotificationClassicSongArt(rv_contents, l_notification, albumArt, 128);
    }

    /**
     * Fills one layout: the three buttons send commands back through onStartCommand, and the
     * play/pause icon shows the player state at build time.
     */
    private void updateNotificationClassic(RemoteViews rv, String songName, String artist) {
        rv.setOnClickPendingIntent(R.id.btn_play_pause, notificationAction(COMMAND_PLAY_PAUSE));
        rv.setOnClickPendingIntent(R.id.btn_next, notificationAction(COMMAND_NEXT));
        rv.setOnClickPendingIntent(R.id.btn_previous, notificationAction(COMMAND_PREVIOUS));

        rv.setImageViewResource(R.id.img_song_thumb, R.drawable.defaultmusic);
        rv.setImageViewResource(R.id.btn_play_pause, isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
        rv.setImageViewResource(R.id.btn_next, R.drawable.ic_next);
        rv.setImageViewResource(R.id.btn_previous, R.drawable.ic_prev);

        rv.setTextViewText(R.id.song_name, songName);
        rv.setTextViewText(R.id.song_artist, artist);
    }

    /**
     * size is in dp: 64 for the collapsed layout and 128 for the expanded one.
     */
    private void updateNotificationClassicSongArt(RemoteViews rv, Notification l_notification, String albumArt, int size) {
        GlideApp.with(getApplicationContext())
                .asBitmap()
                .load(albumArt)
                .centerCrop()
                .placeholder(R.drawable.defaultmusic)
                .error(R.drawable.defaultmusic)
                .override(UtilHelper.dpToPixels(size))
                .into(new NotificationTarget(getApplicationContext(), R.id.img_song_thumb, rv, l_notification, NOTIFICATION_ID));
    }

    /**
     * The command doubles as the request code, so each button gets its own PendingIntent; with a
     * shared code they would collapse into one and FLAG_UPDATE_CURRENT would overwrite the extra.
     * A tap reaches onStartCommand with the command.
     */
    private PendingIntent notificationAction(int command) {
        Intent serviceIntent = new Intent(getApplicationContext(), MediaService.class);
        serviceIntent.putExtra(EXTRA_COMMAND, command);

        return PendingIntent.getService(getApplicationContext(), command, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Playing and already in the foreground only posts the notification again; playing and not yet
     * in the foreground calls startForeground. Not playing leaves the foreground while keeping the
     * notification through stopForeground(false), then posts it again so it can be dismissed.
     */
    private void startForegroundIfNeed(Notification notification) {
        if (isPlaying()) {
            if (isForeground) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
                isForeground = true;
            }
        } else {
            if (isForeground) {
                stopForeground(false);
                isForeground = false;
            }
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
