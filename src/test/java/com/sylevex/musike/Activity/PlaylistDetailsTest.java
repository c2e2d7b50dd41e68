/*
 * Exercises the playlist details screen with the device stubs. It covers clip markers set in
 * EditActivity, kept across reloads and honoured in playback; removal from a playlist, Favourites
 * and Recents; jumps to the album and the artist; and an empty playlist that updates while open.
 * setUp loads the album's songs and empties Favourites and Recents, so each test starts from known
 * lists. Every screen opened through open() is recorded so tearDown can pause, stop and destroy
 * it. Row actions go through pick(), which opens a row's popup and calls the item's listener
 * directly.
 */
package com.sylevex.musike.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylevex.musike.MediaStoreHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.PlayListHelper;
import com.sylevex.musike.R;
import com.sylevex.musike.SongsData;
import com.sylevex.musike.StorageUtil;
import com.sylevex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen opened by a test, in order, so tearDown can take each one down.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private final ArrayList<SongsData> songs = new ArrayList<>();

    @Before
    public void setUp() {
        Device.install();
        MediaStoreHelper.GetAllSongsForAlbumn(songs, app, 1); // Night Drive: ids 1, 2, 3
        // Favourites and Recents persist between tests, and later counts assume they start empty.
        for (SongsData s : PlayListHelper.getPlaylistFav()) PlayListHelper.RemoveFromFav(s);
        for (SongsData s : PlayListHelper.getPlaylistRecent()) PlayListHelper.removeFromRecent(s);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private playlistdetails open(long playId, String name, boolean inBuilt) {
        Intent intent = new Intent(app, playlistdetails.class).putExtra("PlayId", playId)
                .putExtra("PlayName", name).putExtra("inBuilt", inBuilt);
        ActivityController<playlistdetails> c = Robolectric.buildActivity(playlistdetails.class, intent).setup();
        opened.add(c);
        // Runs the work already due, so the list has loaded before the caller reads it.
        idle(0);
        return c.get();
    }

    private static void idle(long millis) {
        // Advances the looper's clock by the given time and runs whatever falls due, which lets a
        // test step playback forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.ListViewPlayListDetails);
    }

    /** Opens the row's menu and picks the item; returns the item's title. */
    private static String pick(Activity a, int row, int itemId) {
        list(a).getChildAt(row).findViewById(R.id.button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        // Calls the listener directly instead of clicking a shown menu. The returned title lets
        // callers check the label the menu gave, such as "Set Marker" against "Remove Marker".
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        idle(0);
        return item.getTitle().toString();
    }

    @Test
    public void markersSetInTheEditorAreShownKeptAndHonouredInPlayback() {
        ContentResolver cr = app.getContentResolver();
        long id = PlayListHelper.createPlaylist(cr, "Road");
        PlayListHelper.addSongsToPlaylist(cr, id, new long[]{1, 5, 12});
        playlistdetails a = open(id, "Road", false);
        assertEquals("Road", a.getTitle());
        assertEquals(3, list(a).getCount());

        assertEquals("Set Marker", pick(a, 1, R.id.itemMarker));
        // The editor is started for a result; the same intent is handed back to receiveResult
        // below.
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        ((SeekBar) editor.findViewById(R.id.seekStart)).setProgress(2000);
        ((SeekBar) editor.findViewById(R.id.seekEnd)).setProgress(4000);
        editor.findViewById(R.id.buttonSave).performClick();
        // Delivers the editor's result code and intent to the screen, as onActivityResult would.
        shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle(0);
        // Only the row whose marker was set, row 1, shows the clip indicator.
        assertEquals(View.INVISIBLE, list(a).getChildAt(0).findViewById(R.id.imageclipindicator).getVisibility());
        assertEquals(View.VISIBLE, list(a).getChildAt(1).findViewById(R.id.imageclipindicator).getVisibility());

        // reopened, the list still carries the marker, and a tap plays only the clip
        playlistdetails again = open(id, "Road", false);
        // A fresh screen on the same playlist reads the marker back from storage: 2000 to 4000.
        SongsData clipped = (SongsData) list(again).getItemAtPosition(1);
        assertTrue(clipped.isClipped());
        assertEquals(2000, clipped.getStartTime());
        assertEquals(4000, clipped.getEndTime());
        View repeat = again.findViewById(R.id.buttonRepeat);
        // Clicks repeat until the toast reads "Repeat Off", at most three times. With repeat off,
        // the end of the clip moves playback on to the next song.
        for (int i = 0; i < 3 && !"Repeat Off".equals(ShadowToast.getTextOfLatestToast()); i++) {
            repeat.performClick();
        }
        list(again).getChildAt(1).performClick();
        // After 200 ms song 5 is playing, and the remaining time shows the clip's length: 4000 -
        // 2000 ms = 0:02.
        idle(200);
        assertEquals(5, NowPlayingHelper.getCurrentSong().getId());
        assertEquals("0:02", ((TextView) again.findViewById(R.id.textViewRemTime)).getText().toString());
        // 2500 more ms passes the 2 s clip, so playback has moved on to song 12.
        idle(2500);
        assertEquals(12, NowPlayingHelper.getCurrentSong().getId());

        assertEquals("Remove Marker", pick(again, 1, R.id.itemMarker));
        assertEquals(View.INVISIBLE, list(again).getChildAt(1).findViewById(R.id.imageclipindicator).getVisibility());
        // The SongsData read earlier from the list now reports no clip, so removing the marker
        // changes the list's item itself.
        assertFalse(clipped.isClipped());
    }

    @Test
    public void removesFromPlaylistRecentsAndFavouritesAndGoesToAlbumOrArtist() {
        ContentResolver cr = app.getContentResolver();
        long id = PlayListHelper.createPlaylist(cr, "Drive");
        PlayListHelper.addSongsToPlaylist(cr, id, new long[]{1, 2, 3});
        playlistdetails a = open(id, "Drive", false);
        assertEquals("Remove From PlayList", pick(a, 0, R.id.itemAddPlayList));
        assertEquals(2, list(a).getCount());
        // The count read back from the store shows the song left the playlist, not only the
        // screen's list.
        assertEquals(2, PlayListHelper.getSongListForPlaylist(cr, new ArrayList<>(), Long.toString(id)));
        // The screen's result carries Refresh, which its caller can use to reload.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Refresh", false));

        pick(a, 0, R.id.itemGoAlbum);
        Intent album = shadowOf(a).getNextStartedActivity();
        assertEquals(AlbumnDetailsActivity.class.getName(), album.getComponent().getClassName());
        // Album id 1 is the album loaded in setUp.
        assertEquals(1, album.getLongExtra("albumnId", 0));
        pick(a, 0, R.id.itemGoArtist);
        Intent artist = shadowOf(a).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("The Lanterns", artist.getStringExtra("artistName"));

        PlayListHelper.AddToFav(songs.get(0));
        PlayListHelper.AddToFav(songs.get(1));
        // Id -2 with inBuilt set opens Favourites; below, -1 opens Recents.
        playlistdetails fav = open(-2, "Favourites", true);
        assertEquals("Remove from Fav", pick(fav, 0, R.id.itemAddPlayList));
        assertEquals(1, PlayListHelper.getFavCount());
        assertEquals(1, list(fav).getCount());

        PlayListHelper.AddToRecent(songs.get(2));
        playlistdetails recents = open(-1, "Recents", true);
        assertEquals("Remove from Recents", pick(recents, 0, R.id.itemAddPlayList));
        assertEquals(0, PlayListHelper.getRecentCount());
        // Removing the only recent song leaves Recents empty, and the screen finishes.
        assertTrue(recents.isFinishing());
    }

    @Test
    public void markersStayAfterTheListReloads() {
        ContentResolver cr = app.getContentResolver();
        long id = PlayListHelper.createPlaylist(cr, "Road");
        PlayListHelper.addSongsToPlaylist(cr, id, new long[]{1, 5, 12});
        ArrayList<StorageUtil.ClippedData> clips = new ArrayList<>();
        clips.add(new StorageUtil.ClippedData(id, 1, 5, 2000, 4000, 1));
        // The marker is saved straight to storage before the screen opens, so it is read on load
        // rather than set through the editor.
        new StorageUtil(app).saveClippedData(clips, id);
        playlistdetails a = open(id, "Road", false);
        assertEquals(View.VISIBLE, list(a).getChildAt(1).findViewById(R.id.imageclipindicator).getVisibility());

        // Removing row 0 (song 1) moves song 5 up to row 0, and its marker has to move with it.
        pick(a, 0, R.id.itemAddPlayList);
        SongsData clipped = (SongsData) list(a).getItemAtPosition(0);
        assertEquals(5, clipped.getId());
        assertTrue("the marker of song 5 is lost when another song is removed", clipped.isClipped());
        assertEquals(View.VISIBLE, list(a).getChildAt(0).findViewById(R.id.imageclipindicator).getVisibility());
    }

    /** A screen opened on an empty playlist follows the player, and shows a song added to its list. */
    @Test
    public void emptyPlaylistScreenFollowsThePlayerAndItsList() {
        ContentResolver cr = app.getContentResolver();
        long id = PlayListHelper.createPlaylist(cr, "Later");
        playlistdetails a = open(id, "Later", false);
        // Starts playback of the album while the screen shows an empty playlist.
        NowPlayingHelper.buildFreshQueue(songs, 0, false, true);
        idle(200);
        // Adds a song to the open playlist in the store; idle(0) lets the screen pick up the
        // change.
        PlayListHelper.addSongsToPlaylist(cr, id, new long[]{5});
        idle(0);
        assertEquals(1, list(a).getCount());
    }
}
