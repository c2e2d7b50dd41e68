/*
 * Checks that the queue, its position, favourites, recents and bass survive a simulated relaunch,
 * plus the list rules of PlayListHelper and StorageUtil's save and load. A relaunch is simulated
 * by newProcess, which resets the app's static state by reflection so a second MainActivity has to
 * restore everything from storage. Favourites and recents live in static lists, so tests clear
 * them before and after use.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 18 (queue, position, favourites, recents, equalizer kept across launches, left from any screen), PlayListHelper's favourites and recents, StorageUtil. */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void stateComesBackAfterARelaunch() throws Exception {
        Device.install();
        // MainActivity is stopped before the changes, so they must be saved when the album screen
        // stops, not the main one.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        NowPlayingHelper.StartBindMediaService();
        // Cleared so favs[0] and recents[0] can only be the song played here.
        clearLists();
        // the changes are made on an album's screen, opened from the main screen, which stopped before them
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<AlbumnDetailsActivity> details = Robolectric.buildActivity(AlbumnDetailsActivity.class,
                new Intent(app, AlbumnDetailsActivity.class).putExtra("albumnId", 1L).putExtra("albumnName", "Night Drive")).setup();
        ArrayList<SongsData> songs = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(app, songs);
        // Four songs, playing the third (index 2).
        ArrayList<SongsData> queue = new ArrayList<>(songs.subList(3, 7));
        NowPlayingHelper.buildFreshQueue(queue, 2, false, true);
        idle(100);
        // The album screen's favourite button adds the playing song, the first id in the
        // favourites list.
        details.get().findViewById(R.id.btn_favorite).performClick();
        EqualizerHelper.setBass((short) 300);
        long[] favs = ids(PlayListHelper.getPlaylistFav());
        long[] recents = ids(PlayListHelper.getPlaylistRecent());
        assertEquals(queue.get(2).getId(), favs[0]);
        assertEquals(queue.get(2).getId(), recents[0]);
        // Home from the album's screen
        details.pause().stop();

        // With the in-memory state reset, a favourite count of 0 proves that what comes back was
        // loaded from storage.
        newProcess();
        assertEquals(0, PlayListHelper.getFavCount());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);

        // The restored queue must hold the same ids in the same order.
        assertTrue(Arrays.equals(ids(queue), ids(NowPlayingHelper.getQueue())));
        assertEquals(2, NowPlayingHelper.getQueuePosition());
        assertEquals(queue.get(2).getSongName(), ((TextView) second.findViewById(R.id.textViewSongTitle)).getText().toString());
        assertTrue(Arrays.equals(favs, ids(PlayListHelper.getPlaylistFav())));
        assertTrue(Arrays.equals(recents, ids(PlayListHelper.getPlaylistRecent())));
        assertEquals(300, EqualizerHelper.getBass());
        // Play resumes the restored song, which the helper then reports as CURRENT_PLAY.
        second.findViewById(R.id.buttonPlay).performClick();
        idle(100);
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PLAY, NowPlayingHelper.IsCurrentSong(queue.get(2).getId()));
    }

    @Test
    public void favouritesAndRecentsKeepOrderWithoutDuplicatesWithinTheirCaps() {
        clearLists();
        ArrayList<SongsData> many = new ArrayList<>();
        for (int i = 1; i <= 201; i++) {
            many.add(new SongsData(i, "Song " + i, "Artist", 1000, "Album", "/song" + i, 1, 1));
        }

        // favourites: newest first, a song added twice stays where it is, 200 at most
        PlayListHelper.AddToFav(many.get(0));
        PlayListHelper.AddToFav(many.get(1));
        // Same id 1 with other fields: a duplicate by id, so the order stays 2, 1.
        PlayListHelper.AddToFav(new SongsData(1, "Same id", "", 0, "", "", 0, 0));
        assertTrue(Arrays.equals(new long[]{2, 1}, ids(PlayListHelper.getPlaylistFav())));
        PlayListHelper.RemoveFromFav(many.get(1));
        assertTrue(Arrays.equals(new long[]{1}, ids(PlayListHelper.getPlaylistFav())));
        // Adding all 201 leaves 1 where it was, at the end, and puts 2 to 201 ahead of it, 201
        // songs; the cap of 200 drops the last, song 1, so index 0 is 201 and index 199 is 2.
        for (SongsData song : many) {
            PlayListHelper.AddToFav(song);
        }
        assertEquals(200, PlayListHelper.getFavCount());
        assertEquals(201, PlayListHelper.getPlaylistFav().get(0).getId());
        assertEquals(2, PlayListHelper.getPlaylistFav().get(199).getId());

        // recents: a replayed song moves to the top, 50 at most, the oldest dropped
        for (int i = 0; i < 50; i++) {
            PlayListHelper.AddToRecent(many.get(i));
        }
        PlayListHelper.AddToRecent(many.get(0));
        assertEquals(50, PlayListHelper.getRecentCount());
        assertEquals(1, PlayListHelper.getPlaylistRecent().get(0).getId());
        assertEquals(50, PlayListHelper.getPlaylistRecent().get(1).getId());
        // Adding 101 to a full list drops the oldest, song 2, leaving 101, 1, 50 … 3, with 3 at
        // index 49.
        PlayListHelper.AddToRecent(many.get(100));
        assertEquals(50, PlayListHelper.getRecentCount());
        assertEquals(101, PlayListHelper.getPlaylistRecent().get(0).getId());
        assertEquals(3, PlayListHelper.getPlaylistRecent().get(49).getId());
        // Removing song 1 leaves 49 songs with 50 at index 1.
        PlayListHelper.removeFromRecent(many.get(0));
        assertEquals(49, PlayListHelper.getRecentCount());
        assertEquals(50, PlayListHelper.getPlaylistRecent().get(1).getId());
        clearLists();
    }

    @Test
    public void storageRoundTripsAndClearPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        StorageUtil storage = new StorageUtil(context);
        // Nothing saved yet reads as a null queue and an index of -1.
        assertNull(storage.getQueue());
        assertEquals(-1, storage.loadAudioIndex());

        SongsData song = new SongsData(7, "Blue Kites", "Mira Cole", 3000, "Paper Moons", "/Music/Pop/Blue Kites.wav", 3, 2, 4);
        song.setClippedInfo(true, 500, 2500);
        song.setPlayed();
        ArrayList<SongsData> list = new ArrayList<>(Arrays.asList(song));
        storage.saveQueue(list);
        storage.saveFavs(list);
        storage.saveRecents(list);
        storage.saveAudioIndex(0);
        storage.saveThemeSelected("Colors");
        storage.saveBass(300);
        // One clip entry saved under key 9, read back below with audio id 7 and play order 4.
        storage.saveClippedData(new ArrayList<>(Arrays.asList(new StorageUtil.ClippedData(9, 4, 7, 500, 2500, 0))), 9);

        // A fresh StorageUtil reads back, so the values come from preferences rather than this
        // instance.
        SongsData back = new StorageUtil(context).getQueue().get(0);
        assertEquals(7, back.getId());
        assertEquals("Blue Kites", back.getSongName());
        assertEquals("/Music/Pop/Blue Kites.wav", back.getData());
        assertEquals(3000, back.getduration());
        assertEquals(3, back.getAlbumId());
        assertEquals(4, back.getPlayOrder());
        assertTrue(back.isClipped() && back.getPlayed());
        assertEquals(500, back.getStartTime());
        assertEquals(2500, back.getEndTime());
        assertEquals(7, storage.getFavs().get(0).getId());
        assertEquals(7, storage.getRecents().get(0).getId());
        assertEquals(0, storage.loadAudioIndex());
        assertEquals(7, storage.loadClippedData(9).get(0).getAudioId());

        // clearPreferences drops the queue, index, favourites and recents, and keeps the rest
        storage.clearPreferences();
        assertNull(storage.getQueue());
        assertNull(storage.getFavs());
        assertNull(storage.getRecents());
        assertEquals(-1, storage.loadAudioIndex());
        assertEquals("Colors", storage.loadThemeSelected());
        assertEquals(300, storage.loadBass());
        assertEquals(4, storage.loadClippedData(9).get(0).getPlayOrder());

        // stored text that is not a list reads as nothing saved
        context.getSharedPreferences("com.sylevex.musicplayer.STORAGE", Context.MODE_PRIVATE)
                .edit().putString("SongQueue", "{broken").commit();
        assertNull(storage.getQueue());
    }

    /** What a new process starts with: the app's static state at its defaults, the service unbound. */
    private static void newProcess() throws Exception {
        // The app's static fields are reset by reflection; mSavedStateLoaded false makes the next
        // MainActivity load saved state again, and a null service and unbound flag make it bind
        // afresh.
        NowPlayingHelper.setCurrentView(null, null);
        NowPlayingHelper.emptyQueue();
        clearLists();
        EqualizerHelper.setBass((short) 0);
        setStatic(MainActivity.class, "mSavedStateLoaded", false);
        setStatic(NowPlayingHelper.class, "mMediaService", null);
        setStatic(NowPlayingHelper.class, "mServiceBound", false);
        setStatic(EqualizerHelper.class, "mEqualizer", null);
    }

    /**
     * Sets a declared static field, private ones included; the null receiver works because the
     * field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Removes every favourite and recent through PlayListHelper's own remove calls.
     */
    private static void clearLists() {
        for (SongsData song : PlayListHelper.getPlaylistFav()) {
            PlayListHelper.RemoveFromFav(song);
        }
        for (SongsData song : PlayListHelper.getPlaylistRecent()) {
            PlayListHelper.removeFromRecent(song);
        }
    }

    /**
     * Ids keep the list's order, so comparing arrays checks order as well as contents.
     */
    private static long[] ids(ArrayList<SongsData> songs) {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    /**
     * Advances the main looper's clock by millis, running every task due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
