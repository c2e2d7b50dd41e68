/*
 * A single Robolectric test walks the now-playing bottom sheet of MainActivity through its
 * controls: play and pause, next and previous, seeking by touch on the round seek bar, favourite,
 * repeat, shuffle, expanding and closing, and the buttons that open the queue and equalizer
 * screens. The whole media store list is queued, and each control is clicked on the sheet view and
 * followed by 100 ms of looper time. Results are read back from the captured player, its shadow
 * and the sheet's own views. Each step builds on the player state left by the steps before it, so
 * their order matters.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sylevex.musike.Activity.EqualizerAcitivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.Activity.QueueActivity;
import com.sylevex.musike.widget.CircularSeekBar;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

/** Job 12: the now-playing sheet of MainActivity, driven through its own buttons. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingSheetTest {

    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private MediaPlayer player;
    private ShadowMediaPlayer shadowPlayer;
    private View sheet;

    @Test
    public void sheetButtonsControlThePlayer() {
        // Captures both the player and its shadow; the shadow is needed to read the data source
        // set for each song.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadowPlayer = shadow;
        });
        Device.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        NowPlayingHelper.StartBindMediaService();
        main.idle();
        ArrayList<SongsData> songs = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(activity, songs);
        // Queues the whole library from its first song; nothing is asserted about playback until
        // the first play click.
        NowPlayingHelper.buildFreshQueue(songs, 0, false, false);
        sheet = activity.findViewById(R.id.bottom_sheet);

        // play, pause, resume
        click(R.id.buttonPlay);
        assertTrue(player.isPlaying());
        assertEquals(songs.get(0).getSongName(), text(R.id.textViewSongTitle));
        // Play sets both the expanded title and the collapsed preview title to the first song.
        assertEquals(songs.get(0).getSongName(), text(R.id.textViewSongPreview));
        click(R.id.buttonPlay);
        assertFalse(player.isPlaying());
        // Pausing with the main button and resuming with the preview button shows that both drive
        // the same player.
        click(R.id.buttonPlayPreview);
        assertTrue(player.isPlaying());

        // next, previous
        click(R.id.buttonNext);
        assertEquals(songs.get(1).getSongName(), text(R.id.textViewSongTitle));
        // Compares the shadow player's data source with one built from the song's data path, so
        // the player really switched files.
        assertEquals(DataSource.toDataSource(songs.get(1).getData()), shadowPlayer.getDataSource());
        click(R.id.buttonPrevious);
        assertEquals(songs.get(0).getSongName(), text(R.id.textViewSongTitle));

        // seek: drag the round bar's thumb to 6 o'clock, half of the song
        CircularSeekBar bar = sheet.findViewById(R.id.seekbar);
        // The bar is laid out by hand as 400 by 400 px, which puts its centre at (200, 200).
        bar.layout(0, 0, 400, 400);
        // The touch lands straight below the centre at (200, 390), the 6 o'clock point. The bar
        // maps this to half its range, so the player seeks to half the song's duration, within 100
        // ms.
        touch(bar, MotionEvent.ACTION_DOWN, 200, 390);
        touch(bar, MotionEvent.ACTION_UP, 200, 390);
        main.idleFor(Duration.ofMillis(10));
        assertEquals(songs.get(0).getduration() / 2, player.getCurrentPosition(), 100);

        // favourite toggle
        click(R.id.btn_favorite);
        assertTrue(sheet.findViewById(R.id.btn_favorite).isSelected());
        // A non-negative checkFavExists result means the song is among the favourites, and a
        // negative one means it is not; it must change together with the button's selection.
        assertTrue(PlayListHelper.checkFavExists(songs.get(0)) >= 0);
        click(R.id.btn_favorite);
        assertFalse(sheet.findViewById(R.id.btn_favorite).isSelected());
        assertTrue(PlayListHelper.checkFavExists(songs.get(0)) < 0);

        // repeat cycles off -> all -> one -> off
        ImageButton repeat = sheet.findViewById(R.id.buttonRepeat);
        // Repeat off is shown by the button having no colour filter; clicking until the filter
        // clears brings the cycle to a known start, whatever the saved setting was.
        while (repeat.getColorFilter() != null) {
            click(R.id.buttonRepeat);
        }
        // From off, one click gives the tinted repeat-all icon, a second gives the single-repeat
        // icon, and a third clears the filter for off.
        click(R.id.buttonRepeat);
        assertNotNull(repeat.getColorFilter());
        assertEquals(R.drawable.ic_repeat, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(R.id.buttonRepeat);
        assertEquals(R.drawable.ic_singlerepeat, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        click(R.id.buttonRepeat);
        assertNull(repeat.getColorFilter());

        // shuffle on: next visits each song not played yet (all but the first two) once
        ImageButton shuffle = sheet.findViewById(R.id.buttonShuffle);
        // Shuffle may already be on from a saved setting, so it is clicked only when it has no
        // tint.
        if (shuffle.getColorFilter() == null) {
            click(R.id.buttonShuffle);
        }
        assertNotNull(shuffle.getColorFilter());
        HashSet<String> heard = new HashSet<>();
        // Songs 0 and 1 were already played, so size - 2 clicks must each bring a new song. With 5
        // songs, 3 clicks give 3 distinct titles, none of them one of the first two.
        for (int i = 2; i < songs.size(); i++) {
            click(R.id.buttonNext);
            heard.add(text(R.id.textViewSongTitle));
        }
        assertEquals(songs.size() - 2, heard.size());
        assertFalse(heard.contains(songs.get(0).getSongName()) || heard.contains(songs.get(1).getSongName()));
        click(R.id.buttonShuffle);
        assertNull(shuffle.getColorFilter());

        // expand, collapse
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // One second of looper time lets the sheet settle before its state is read.
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        click(R.id.buttonClose);
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());

        // queue and equalizer buttons open their screens, and the sheet comes back expanded
        click(R.id.buttonQueue);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueueActivity.class.getName(), started.getComponent().getClassName());
        // Pausing and resuming the activity reproduces the return from the queue screen; on resume
        // the sheet shows expanded again.
        controller.pause().resume();
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        click(R.id.buttonEqualize);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqualizerAcitivity.class.getName(), started.getComponent().getClassName());
    }

    private void click(int id) {
        sheet.findViewById(id).performClick();
        // Every click is followed by 100 ms of looper time, so the work it posts has run before
        // the test reads any state.
        main.idleFor(Duration.ofMillis(100));
    }

    private String text(int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event with downTime and eventTime both set to now. It is dispatched and
        // then recycled back to the pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
