/*
 * Robolectric tests that drive MediaService through playback and through each control channel it
 * answers: notification actions, media keys sent through its session callback, audio focus
 * changes, the becoming-noisy broadcast, the sleep timer and track completion. Setup captures the
 * MediaPlayer that Robolectric creates, then launches MainActivity. It asks NowPlayingHelper to
 * start and bind the service, and binds again here to get the service object. Main-looper time is
 * advanced by hand, so delayed work such as the timer and song completion runs only when a test
 * idles. The play helper queues songs by title from the media store and requires playback to have
 * started.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

/** Job 13: MediaService plays the queue and answers its notification, media keys, focus, noise and timer. */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    /**
     * Shadow of the main looper; posted and delayed work in these tests runs only when it is
     * idled.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private MediaPlayer player;
    private MediaService service;

    private ActivityController<MainActivity> controller;
    private Application app;

    @Before
    public void start() {
        // The listener overwrites player on each creation, so the field holds the most recently
        // created MediaPlayer; it must be set before anything creates one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        Device.install();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        NowPlayingHelper.StartBindMediaService();
        // A second binding made only to obtain the service object; with flags 0 the bind does not
        // ask for the service to be created, so it relies on StartBindMediaService above.
        app.bindService(new Intent(app, MediaService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MediaService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        // Idling lets the start and the bindings queued above complete before any test reads
        // service.
        main.idle();
    }

    @After
    public void end() {
        // NowPlayingHelper is used through static calls, so the view it was given would otherwise
        // outlive this test.
        NowPlayingHelper.setCurrentView(null, null);
    }

    @Test
    public void servicePlaysAndAnswersItsControls() throws Exception {
        play("Tidewater", "Morning Tea", "Neon Rain");
        // the user goes to the home screen; the service plays on
        controller.pause().stop();
        // 100 ms of looper time lets any pause or stop handling run before the player is checked.
        idle(100);
        assertTrue(player.isPlaying());

        // the media notification, in the foreground while playing, with previous, play/pause, next
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tidewater", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
        // The ongoing flag is what marks the notification as tied to foreground playback.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // its play/pause button pauses; the notification stays, out of the foreground
        fire(notification.actions[1]);
        assertFalse(player.isPlaying());
        // Pausing ends the foreground state without cancelling the notification, which is then
        // looked up by id 13 in the notification manager's record.
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals("Tidewater", shadowOf(manager).getNotification(13).extras.getString(Notification.EXTRA_TITLE));

        // a seek while paused is where playback resumes
        NowPlayingHelper.seekMusic(2000);
        fire(notification.actions[1]);
        assertTrue(player.isPlaying());
        // Resuming must start from the seek target: 2000 ms, within 200 ms for the looper time
        // that passed.
        assertEquals(2000, player.getCurrentPosition(), 200);

        // media buttons
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());

        // audio focus loss pauses, its return resumes
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(10);
        assertFalse(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10);
        assertTrue(player.isPlaying());

        // headphones unplugged
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle(10);
        assertFalse(player.isPlaying());
        // After the noisy pause, an explicit play key resumes playback.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());

        // sleep timer
        assertTrue(NowPlayingHelper.setTimer(2000));
        assertEquals(2000, NowPlayingHelper.getRemainingTime(), 50);
        idle(1990);
        assertTrue(player.isPlaying());
        idle(20);
        assertFalse(player.isPlaying());
        assertEquals(-1, NowPlayingHelper.getRemainingTime());

        // next key, then the next song on completion
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue(player.isPlaying());
        assertEquals("Morning Tea", NowPlayingHelper.getCurrentSong().getSongName());
        // Idling 4100 ms lets Morning Tea finish in the shadow player, and its completion moves
        // the queue on to Neon Rain.
        idle(4100);
        assertTrue(player.isPlaying());
        assertEquals("Neon Rain", NowPlayingHelper.getCurrentSong().getSongName());
        // The foreground notification is rebuilt for the new song.
        assertEquals("Neon Rain", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void playbackGoesOnAfterBackClosesTheApp() {
        play("Morning Tea", "Neon Rain");
        // Back finishes MainActivity, and the controller then takes it through destroy; the
        // service must keep playing and still advance on completion.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        idle(4100);
        assertTrue(player.isPlaying());
        assertEquals("Neon Rain", NowPlayingHelper.getCurrentSong().getSongName());
    }

    @Test
    public void mediaStopKeyStopsPlayback() throws Exception {
        play("Tidewater");
        mediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse("the stop key was ignored", player.isPlaying());
    }

    /** Destroyed, the service lets go of its player and the audio focus. */
    @Test
    public void destroyedServiceReleasesPlayerAndFocus() {
        play("Tidewater");
        // onDestroy is called directly rather than reached by unbinding.
        service.onDestroy();
        // END is the shadow player's state once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Expects the service itself to be the focus listener it abandons.
        assertEquals(service, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
    }

    /**
     * Keeps the order of the given titles; a title that matches several media store songs queues
     * each of them, and an unknown title adds nothing.
     */
    private void play(String... titles) {
        ArrayList<SongsData> all = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(app, all);
        ArrayList<SongsData> queue = new ArrayList<>();
        for (String title : titles) {
            for (SongsData song : all) {
                if (song.getSongName().equals(title)) queue.add(song);
            }
        }
        NowPlayingHelper.buildFreshQueue(queue, 0, false, true);
        idle(100);
        // Every caller relies on playback having started by the time this returns.
        assertTrue(player.isPlaying());
    }

    private void idle(long millis) {
        // Advances the looper clock and runs everything due within that span, including delayed
        // posts.
        main.idleFor(Duration.ofMillis(millis));
    }

    private void fire(Notification.Action action) {
        // The action's PendingIntent is not sent. Its saved intent is handed straight to
        // onStartCommand with startId 1, so the service reacts as if the notification had started
        // it.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        service.onStartCommand(intent, 0, 1);
        idle(10);
    }

    /** A media key as the system hands it to the service's media session callback: only to an active session. */
    private void mediaKey(int keyCode) throws Exception {
        // Reads the private session field by reflection; the name must match the field declared in
        // MediaService.
        Field field = MediaService.class.getDeclaredField("mMediaSessionCompat");
        field.setAccessible(true);
        MediaSessionCompat session = (MediaSessionCompat) field.get(service);
        // An inactive session gets no media keys from the system, so a key is delivered only when
        // this holds.
        assertTrue("the media session is not active", session.isActive());
        field = MediaSessionCompat.class.getDeclaredField("mImpl");
        field.setAccessible(true);
        Object impl = field.get(session);
        // getCallback is looked up on the declared type of the mImpl field, so it must be declared
        // on that type.
        Method getCallback = field.getType().getMethod("getCallback");
        getCallback.setAccessible(true);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        // Only an ACTION_DOWN event is sent, with no matching up event, and the callback must
        // report it as handled.
        assertTrue(((MediaSessionCompat.Callback) getCallback.invoke(impl)).onMediaButtonEvent(intent));
        idle(10);
    }
}
