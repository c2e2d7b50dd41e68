/*
 * Tests NowPlayingHelper's queue rules under Robolectric against the MediaPlayer the app creates,
 * moving time forward by idling the main looper instead of waiting. Each test builds a queue from
 * songs picked by title out of the media store, starts it through play, then advances with finish
 * or idle and checks the queue position, the playing state and the player's position. Setup order
 * matters: the create listener is registered before the activity is built so the player is
 * captured, and the service is bound before songs are read. After each test, repeat, shuffle and
 * the queue are reset through the helper's static calls so one test's settings do not carry into
 * the next.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.NowPlayingHelper.REPEAT_VALUES;
import com.sylevex.musike.widget.CircularSeekBar;
import com.sylevex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;

/** NowPlayingHelper's rules: next, previous and completion by repeat and shuffle, clips, queue edits. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {

    /**
     * The most recent MediaPlayer created anywhere, set by the create listener and replaced each
     * time another player is created.
     */
    private MediaPlayer player;
    private ShadowMediaPlayer shadowPlayer;
    private MainActivity activity;
    private final ArrayList<SongsData> songs = new ArrayList<>();

    @Before
    public void start() {
        // Registered before the activity is built so the player made during startup is captured;
        // without it player stays null and every assertion on it throws.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadowPlayer = shadow;
        });
        Device.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NowPlayingHelper.StartBindMediaService();
        // Lets the work posted to the main looper by the bind run before any test plays.
        idle(10);
        // Fills songs, the pool that pick searches by title.
        MediaStoreHelper.GetAllMediaMp3Files(activity, songs);
    }

    @After
    public void end() {
        // Repeat is reset through the sheet's button because repeat reads the mode back from that
        // button.
        repeat(REPEAT_VALUES.REPEAT_OFF);
        NowPlayingHelper.setRandomState(false);
        NowPlayingHelper.emptyQueue();
    }

    /**
     * With repeat off there is no wrap: previous on the first song stays at 0, and a third next
     * from 0 stays at 2 (0 to 1, 1 to 2, then no move).
     */
    @Test
    public void orderedNextPreviousAndCompletionFollowRepeat() {
        repeat(REPEAT_VALUES.REPEAT_OFF);
        play(pick("Blue Kites", "Morning Tea", "Neon Rain"), 0, false);
        NowPlayingHelper.prevMusic();
        idle(100);
        assertEquals(0, NowPlayingHelper.getQueuePosition());
        for (int i = 0; i < 3; i++) {
            NowPlayingHelper.nextMusic();
            idle(100);
        }
        assertEquals(2, NowPlayingHelper.getQueuePosition());

        // the last song ends: repeat off stops, repeat all starts again at the first
        finish();
        assertFalse(player.isPlaying());
        assertEquals(2, NowPlayingHelper.getQueuePosition());
        repeat(REPEAT_VALUES.REPEAT_ON);
        // Restarts the last song so its completion, now under repeat all, wraps to position 0.
        NowPlayingHelper.playSonginQueue(2);
        idle(100);
        finish();
        assertTrue(player.isPlaying());
        assertEquals(0, NowPlayingHelper.getQueuePosition());

        // repeat one plays the same song again from its start; repeat off then goes on in order
        repeat(REPEAT_VALUES.REPEAT_SINGLE);
        finish();
        assertTrue(player.isPlaying());
        assertEquals(0, NowPlayingHelper.getQueuePosition());
        // Under 200 ms shows the song began again from its start rather than running on.
        assertTrue(player.getCurrentPosition() < 200);
        repeat(REPEAT_VALUES.REPEAT_OFF);
        // With repeat off, completing position 0 moves to position 1.
        finish();
        assertEquals(1, NowPlayingHelper.getQueuePosition());
    }

    /**
     * With four songs, the first plus three completions must give four distinct ids for the
     * shuffle round to count as whole.
     */
    @Test
    public void shufflePlaysEverySongOnceBeforeAnyRepeats() {
        repeat(REPEAT_VALUES.REPEAT_ON);
        play(pick("Blue Kites", "Morning Tea", "Neon Rain", "Salt and Sun"), 0, true);
        HashSet<Long> round = new HashSet<>();
        round.add(NowPlayingHelper.getCurrentSong().getId());
        for (int i = 1; i < 4; i++) {
            finish();
            round.add(NowPlayingHelper.getCurrentSong().getId());
        }
        assertEquals(4, round.size());

        // with repeat all a new round starts; with repeat off the round's end stops playback
        finish();
        // The fifth completion under repeat all begins a second round, so playback goes on.
        assertTrue(player.isPlaying());
        repeat(REPEAT_VALUES.REPEAT_OFF);
        round.clear();
        round.add(NowPlayingHelper.getCurrentSong().getId());
        for (int i = 1; i < 4; i++) {
            finish();
            round.add(NowPlayingHelper.getCurrentSong().getId());
        }
        assertEquals(4, round.size());
        // Under repeat off the completion after a full round of four stops playback.
        finish();
        assertFalse(player.isPlaying());

        // next starts a new round; previous picks a song not played in it
        NowPlayingHelper.nextMusic();
        idle(100);
        assertTrue(player.isPlaying());
        long first = NowPlayingHelper.getCurrentSong().getId();
        NowPlayingHelper.prevMusic();
        idle(100);
        assertNotEquals(first, NowPlayingHelper.getCurrentSong().getId());
    }

    /**
     * The first song is clipped to 2000 to 4000 ms, a 2000 ms span.
     */
    @Test
    public void clippedSongPlaysFromItsStartToItsEnd() {
        repeat(REPEAT_VALUES.REPEAT_OFF);
        ArrayList<SongsData> queue = pick("Midnight Run", "Blue Kites");
        queue.get(0).setClippedInfo(true, 2000, 4000);
        play(queue, 0, false);
        // Playback opens at the clip's start, allowing 150 ms of drift.
        assertEquals(2000, player.getCurrentPosition(), 150);
        // The total-time label reads 0:04, the clip's end, not its 2 s length.
        assertEquals("0:04", text(R.id.textViewTotalTime));

        // the seek bar counts from the clip's start: 3 o'clock on a 2 s clip is media 2.5 s
        CircularSeekBar bar = activity.findViewById(R.id.seekbar);
        // Gives the bar a 400 by 400 size; without a layout it has no size and the touch maps
        // nowhere. Touching at (390, 200) is the right edge, the 3 o'clock point: a quarter of the
        // 2000 ms clip, 500 ms, after the 2000 ms start is 2500 ms.
        bar.layout(0, 0, 400, 400);
        touch(bar, MotionEvent.ACTION_DOWN, 390, 200);
        touch(bar, MotionEvent.ACTION_UP, 390, 200);
        idle(10);
        assertEquals(2500, player.getCurrentPosition(), 100);
        // A further 1000 ms brings media to about 3500 ms, and the bar's progress is 3500 minus
        // the 2000 ms clip start, 1500.
        idle(1000);
        assertEquals(1500, bar.getProgress(), 100);
        assertEquals("0:03", text(R.id.textViewRemTime));
        assertEquals(0, NowPlayingHelper.getQueuePosition());

        // past 4 s the next song plays, whole
        idle(1600);
        assertEquals(1, NowPlayingHelper.getQueuePosition());
        assertTrue(player.isPlaying());
        // Under 1000 ms shows the next song began at its own start rather than at a clip start.
        assertTrue(player.getCurrentPosition() < 1000);
    }

    /**
     * Queue of five playing position 2, Lighthouse. Removing position 0 shifts the current song to
     * position 1; removing 3 (Morning Tea after the shift) lies after it and changes nothing.
     * Removing 1, Lighthouse itself, leaves Golden Hour, Midnight Run with Midnight Run current
     * but stopped. Removing 1 again, with no song after it, leaves Golden Hour alone.
     */
    @Test
    public void removeFromQueueKeepsPointingAtTheRightSong() {
        ArrayList<SongsData> queue = pick("Blue Kites", "Golden Hour", "Lighthouse", "Midnight Run", "Morning Tea");
        play(queue, 2, false);
        NowPlayingHelper.removeFromQueue(0);
        assertEquals(1, NowPlayingHelper.getQueuePosition());
        assertEquals("Lighthouse", NowPlayingHelper.getCurrentSong().getSongName());
        NowPlayingHelper.removeFromQueue(3);
        assertEquals("Lighthouse", NowPlayingHelper.getCurrentSong().getSongName());
        assertTrue(player.isPlaying());

        // removing the playing song stops it; the one after it is next to play
        NowPlayingHelper.removeFromQueue(1);
        idle(10);
        assertFalse(player.isPlaying());
        assertEquals("Midnight Run", NowPlayingHelper.getCurrentSong().getSongName());
        NowPlayingHelper.togglePlayPause();
        idle(100);
        assertTrue(player.isPlaying());
        NowPlayingHelper.removeFromQueue(1);
        assertEquals("Golden Hour", NowPlayingHelper.getCurrentSong().getSongName());
        assertEquals(1, NowPlayingHelper.getQueue().size());
    }

    /**
     * After the paused song is removed, Play must load the next song's source rather than resume
     * the removed one.
     */
    @Test
    public void removingThePausedSongLeavesTheNextOneToPlay() {
        play(pick("Blue Kites", "Golden Hour"), 0, false);
        NowPlayingHelper.pauseMusic();
        idle(10);
        NowPlayingHelper.removeFromQueue(0);
        assertEquals("Golden Hour", NowPlayingHelper.getCurrentSong().getSongName());
        activity.findViewById(R.id.buttonPlay).performClick();
        idle(100);
        assertTrue(player.isPlaying());
        // Compares the data source built from the current song's path with the one the shadow
        // player was given.
        assertTrue("the removed song resumed", DataSource.toDataSource(NowPlayingHelper.getCurrentSong().getData())
                .equals(shadowPlayer.getDataSource()));
    }

    /**
     * From Blue Kites, Golden Hour, Lighthouse at position 0, Paper Moon goes right after position
     * 0; the two-song list then goes right after position 0 as well, ahead of Paper Moon, so the
     * newest insert sits nearest the current song.
     */
    @Test
    public void playNextInsertsRightAfterTheCurrentSong() {
        ArrayList<SongsData> more = pick("Paper Moon", "Quiet Room", "Slow Smoke", "Tidewater");
        play(pick("Blue Kites", "Golden Hour", "Lighthouse"), 0, false);
        NowPlayingHelper.playNext(more.get(0));
        // subList 1 to 3 takes Quiet Room and Slow Smoke into a list of their own.
        ArrayList<SongsData> two = new ArrayList<>(more.subList(1, 3));
        NowPlayingHelper.playNext(two);
        assertEquals("Blue Kites,Quiet Room,Slow Smoke,Paper Moon,Golden Hour,Lighthouse", titles());

        // after the last song it goes to the end, and next plays it
        NowPlayingHelper.playSonginQueue(5);
        idle(100);
        NowPlayingHelper.playNext(more.get(3));
        assertEquals("Blue Kites,Quiet Room,Slow Smoke,Paper Moon,Golden Hour,Lighthouse,Tidewater", titles());
        NowPlayingHelper.nextMusic();
        idle(100);
        assertEquals("Tidewater", NowPlayingHelper.getCurrentSong().getSongName());

        // on an empty queue it plays at once
        NowPlayingHelper.emptyQueue();
        NowPlayingHelper.playNext(more.get(0));
        idle(100);
        assertTrue(player.isPlaying());
        assertEquals("Paper Moon", NowPlayingHelper.getCurrentSong().getSongName());
    }

    /**
     * Picked songs follow the order of the given titles, not the media store's order; a title with
     * no match adds nothing, and a title matching several songs adds each of them.
     */
    private ArrayList<SongsData> pick(String... titles) {
        ArrayList<SongsData> picked = new ArrayList<>();
        for (String title : titles) {
            for (SongsData song : songs) {
                if (song.getSongName().equals(title)) picked.add(song);
            }
        }
        return picked;
    }

    /**
     * Asserts playback has started, so each test begins from a playing song.
     */
    private void play(ArrayList<SongsData> queue, int position, boolean shuffle) {
        NowPlayingHelper.buildFreshQueue(queue, position, shuffle, true);
        idle(100);
        assertTrue(player.isPlaying());
    }

    /** Lets the playing song run to its end. */
    private void finish() {
        // Works from the current position, so a seek or clip start is counted; the extra 100 ms
        // carries the clock past the end so the completion runs.
        idle(player.getDuration() - player.getCurrentPosition() + 100);
    }

    /** Clicks the sheet's repeat button until it shows the mode. */
    private void repeat(REPEAT_VALUES mode) {
        ImageButton button = activity.findViewById(R.id.buttonRepeat);
        // Three modes mean at most three clicks; if none shows the mode, it returns without
        // failing. The single-repeat icon means REPEAT_SINGLE, otherwise a color filter on the
        // button means REPEAT_ON and no filter means REPEAT_OFF.
        for (int i = 0; i < 3; i++) {
            REPEAT_VALUES shown = shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_singlerepeat
                    ? REPEAT_VALUES.REPEAT_SINGLE
                    : button.getColorFilter() != null ? REPEAT_VALUES.REPEAT_ON : REPEAT_VALUES.REPEAT_OFF;
            if (shown == mode) return;
            button.performClick();
        }
    }

    /**
     * Joins the queue's song names with commas, in queue order.
     */
    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (SongsData song : NowPlayingHelper.getQueue()) {
            titles.append(titles.length() > 0 ? "," : "").append(song.getSongName());
        }
        return titles.toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends one touch at (x, y) with no meta state, then recycles the event after dispatch.
     */
    private static void touch(CircularSeekBar bar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Advances the main looper's clock by millis, running every task due within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
