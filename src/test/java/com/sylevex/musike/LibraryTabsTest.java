/*
 * Drives MainActivity's library tabs (songs, albums, artists, folders, playlists and queue) and
 * the queue screen by clicks and menu picks against the device data that Device.install() sets up.
 * Results are checked through the shown rows and NowPlayingHelper's static queue, which setUp
 * empties before each test. tab() selects a tab and runs the pager's scroll to its end, then
 * returns the view of the matching fragment. row(), names() and firstText() read only the rows
 * laid out on screen, each by its first TextView found depth-first. menu() taps a row's menu
 * button and calls the popup's item listener, and popup() returns the newest popup window, where
 * the dialogs show.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.ArtistDetailsActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.Activity.QueueActivity;
import com.sylevex.musike.Activity.playlistdetails;
import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Jobs 2 to 7: the library tabs of MainActivity and the queue screen, driven as a user does. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        Device.install();
        NowPlayingHelper.emptyQueue(); // the queue is static: none left from an earlier test
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @Test
    public void songsTabPlaysFromRowPausesResumesAndShuffles() {
        View songs = tab(0, songsfragment.class);
        ListView list = songs.findViewById(R.id.simpleListView);
        // Twelve songs are listed, with Blue Kites first.
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Blue Kites", text(list.getChildAt(0), R.id.textView));

        row(list, "Golden Hour").performClick();
        idle();
        SongsData song = NowPlayingHelper.getCurrentSong();
        assertEquals("Golden Hour", song.getSongName());
        // Tapping a row queues the whole list of 12 and starts at that row, so Golden Hour is at
        // position 1.
        assertEquals(1, NowPlayingHelper.getQueuePosition());
        assertEquals(12, NowPlayingHelper.getQueue().size());
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PLAY, NowPlayingHelper.IsCurrentSong(song.getId()));
        assertEquals(View.VISIBLE, row(list, "Golden Hour").findViewById(R.id.img_song_animate).getVisibility());
        ImageButton shuffle = activity.findViewById(R.id.buttonShuffle);
        // With shuffle off the button has no colour filter.
        assertNull(shuffle.getColorFilter());

        // Tapping the song that is already playing pauses it, and a second tap resumes it.
        row(list, "Golden Hour").performClick();
        idle();
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PAUSED, NowPlayingHelper.IsCurrentSong(song.getId()));
        row(list, "Golden Hour").performClick();
        idle();
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PLAY, NowPlayingHelper.IsCurrentSong(song.getId()));

        songs.findViewById(R.id.fab).performClick();
        idle();
        assertNotNull(shuffle.getColorFilter()); // the sheet shows shuffle on
        assertEquals(12, NowPlayingHelper.getQueue().size());
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PLAY,
                NowPlayingHelper.IsCurrentSong(NowPlayingHelper.getCurrentSong().getId()));
    }

    @Test
    public void songsMenuPlaysNextAndDeletesFromDevice() {
        ListView list = tab(0, songsfragment.class).findViewById(R.id.simpleListView);
        row(list, "Blue Kites").performClick();
        idle();

        menu(row(list, "Lighthouse"), R.id.itemPlayNext);
        ArrayList<SongsData> queue = NowPlayingHelper.getQueue();
        // With Blue Kites playing at position 0, play next inserts Lighthouse at position 1, so
        // the queue grows from 12 to 13.
        assertEquals(13, queue.size());
        assertEquals("Lighthouse", queue.get(1).getSongName());

        // Adapter item 1 is Golden Hour; its file path is taken before the delete removes it from
        // the list.
        SongsData golden = (SongsData) list.getAdapter().getItem(1);
        File file = new File(golden.getData());
        menu(row(list, "Golden Hour"), R.id.itemDelete);
        popup().findViewById(R.id.buttonConfirm).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(11, list.getAdapter().getCount());
        assertNull(row(list, "Golden Hour"));
        assertFalse(NowPlayingHelper.getQueue().contains(golden));
    }

    @Test
    public void deletingTheLastSongEmptiesTheSongsTab() {
        // Leaves only the song with id 1 in the store.
        activity.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id > 1", null);
        // Moving to tab 3 takes the pager far enough from the songs page that its view is rebuilt
        // on return, reading the trimmed store.
        tab(3, foldersfragment.class);
        ListView list = tab(0, songsfragment.class).findViewById(R.id.simpleListView);
        assertEquals(1, list.getAdapter().getCount());

        menu(list.getChildAt(0), R.id.itemDelete);
        popup().findViewById(R.id.buttonConfirm).performClick();
        idle();
        // Deleting the one song left must empty the list.
        assertTrue(ShadowToast.showedToast("Media Deleted"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void albumsTabOpensDetailsAndRenamesAlbum() {
        RecyclerView grid = tab(1, albumnfragment.class).findViewById(R.id.albumnRecyclerView);
        // Six albums, with City Lights first.
        assertEquals(6, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City Lights", text(first, R.id.textViewAlbumnName));

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumnDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<SongsData> songs = new ArrayList<>();
        // Reads the album's songs straight from MediaStoreHelper to check that the id extra names
        // the album that was tapped.
        MediaStoreHelper.GetAllSongsForAlbumn(songs, activity, intent.getLongExtra("albumnId", -1));
        assertEquals("Neon Rain", songs.get(0).getSongName());

        // The edit tag dialog renames the second album, and its tile must show the new name.
        menu(grid.findViewHolderForAdapterPosition(1).itemView, R.id.itemEditTag);
        ((EditText) popup().findViewById(R.id.editTextTitle)).setText("Night Ride");
        popup().findViewById(R.id.button_acccept).performClick();
        idle();
        assertEquals("Night Ride", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.textViewAlbumnName));
    }

    @Test
    public void artistsTabOpensDetailsAndDeletesArtist() {
        RecyclerView list = tab(2, artistsfragment.class).findViewById(R.id.artistRecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ada Finch", text(first, R.id.textViewArtistName));

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ada Finch", intent.getStringExtra("artistName"));

        // The only song file of Ada Finch, which deleting the artist must remove.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Morning Tea.wav");
        assertTrue(song.exists());
        menu(first, R.id.itemDelete);
        popup().findViewById(R.id.buttonConfirm).performClick();
        idle();
        assertFalse(song.exists());
        // After the delete three artists remain, and Mira Cole moves to the top.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Mira Cole", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.textViewArtistName));

        // the artist's screen asks for a refresh while the tab's view is gone
        tab(5, QueueFragment.class);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("Refresh", true));
    }

    @Test
    public void foldersTabBrowsesPlaysAndGoesBackUp() {
        ListView list = tab(3, foldersfragment.class).findViewById(R.id.simpleListView);
        // The root lists one entry; tapping it shows Download and Music.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("[Download, Music]", names(list));
        row(list, "Music").performClick();
        idle();
        // Folders are listed before files.
        assertEquals("[Jazz, Pop, Rock, Morning Tea.wav]", names(list));
        menu(row(list, "Morning Tea.wav"), R.id.itemPlay);
        assertEquals("Morning Tea", NowPlayingHelper.getCurrentSong().getSongName());
        row(list, "Pop").performClick();
        idle();
        assertEquals("[Blue Kites.wav, Golden Hour.wav, Paper Moon.wav]", names(list));

        row(list, "Golden Hour.wav").performClick();
        idle();
        assertEquals("Golden Hour", NowPlayingHelper.getCurrentSong().getSongName());
        // Playing a file from a folder queues only that folder's three files.
        assertEquals(3, NowPlayingHelper.getQueue().size());

        // Back goes up one folder; two more reach the one-entry root, and only a back press from
        // the root finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals("[Jazz, Pop, Rock, Morning Tea.wav]", names(list));
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistsTabCreatesRenamesRemovesAndOpens() {
        ListView songs = tab(0, songsfragment.class).findViewById(R.id.simpleListView);
        songs.getChildAt(0).performClick();
        idle();
        View fragment = tab(4, playlistfragment.class);
        ListView list = fragment.findViewById(R.id.PlayListView);
        // Two playlists, Favourites and Recents, are listed before any is created.
        assertEquals("[Favourites, Recents]", names(list));

        fragment.findViewById(R.id.fab).performClick();
        ((EditText) popup().findViewById(R.id.editText)).setText("Road Trip");
        popup().findViewById(R.id.button_acccept).performClick();
        idle();
        assertEquals("[Favourites, Recents, Road Trip]", names(list));

        menu(row(list, "Road Trip"), R.id.itemRename);
        ((EditText) popup().findViewById(R.id.editText)).setText("Long Drive");
        popup().findViewById(R.id.button_acccept).performClick();
        idle();
        assertEquals("[Favourites, Recents, Long Drive]", names(list));

        menu(row(list, "Long Drive"), R.id.itemRemove);
        popup().findViewById(R.id.buttonConfirm).performClick();
        idle();
        assertEquals("[Favourites, Recents]", names(list));
        assertTrue(ShadowToast.showedToast("PlayList Removed"));

        row(list, "Recents").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(playlistdetails.class.getName(), intent.getComponent().getClassName());
        // Opening Recents passes a PlayId of -1.
        assertEquals(-1L, intent.getLongExtra("PlayId", 0));
    }

    @Test
    public void queueTabPlaysRemovesAndClears() {
        ListView songs = tab(0, songsfragment.class).findViewById(R.id.simpleListView);
        songs.getChildAt(0).performClick();
        idle();
        View fragment = tab(5, QueueFragment.class);
        ListView list = fragment.findViewById(R.id.QueueListView);
        assertEquals(12, list.getAdapter().getCount());

        row(list, "Lighthouse").performClick();
        idle();
        assertEquals("Lighthouse", NowPlayingHelper.getCurrentSong().getSongName());
        // Lighthouse is third in the queue, at position 2.
        assertEquals(2, NowPlayingHelper.getQueuePosition());

        // Removing a row that is not playing shrinks the queue by one and keeps the current song.
        menu(row(list, "Blue Kites"), R.id.itemRemove);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Lighthouse", NowPlayingHelper.getCurrentSong().getSongName());
        assertFalse(names(list).contains("Blue Kites"));

        // The button clears the whole queue.
        fragment.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(NowPlayingHelper.getQueue().isEmpty());
    }

    @Test
    public void queueScreenFromSheetPlaysRemovesAndClears() {
        ListView songs = tab(0, songsfragment.class).findViewById(R.id.simpleListView);
        songs.getChildAt(0).performClick();
        idle();
        activity.findViewById(R.id.buttonQueue).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QueueActivity.class.getName(), intent.getComponent().getClassName());
        // The queue screen is built from the started intent, as the system would build it.
        QueueActivity queue = Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
        idle();
        ListView list = queue.findViewById(R.id.QueueListView);
        assertEquals(12, list.getAdapter().getCount());

        row(list, "Golden Hour").performClick();
        idle();
        assertEquals("Golden Hour", NowPlayingHelper.getCurrentSong().getSongName());
        menu(row(list, "Lighthouse"), R.id.itemRemove);
        assertEquals(11, NowPlayingHelper.getQueue().size());
        assertFalse(names(list).contains("Lighthouse"));

        queue.findViewById(R.id.fab).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(NowPlayingHelper.getQueue().isEmpty());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Selects the tab as a user does and gives the fragment's view. */
    private View tab(int index, Class<? extends Fragment> type) {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        tabs.getTabAt(index).select();
        // Each round advances the clock and asks the pager to move its scroll on; the page settles
        // and its fragment attaches only once the scroll has finished.
        for (int frame = 0; frame < 3; frame++) { // frames draw the pager's scroll to its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            pager.computeScroll();
        }
        idle();
        // Returns the first fragment of the type found; a tab whose view is not built gives null.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The shown row whose first TextView holds the text, or null. */
    private static View row(ViewGroup list, String text) {
        // Only rows laid out on screen are searched, so a row scrolled out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(firstText(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String names(ViewGroup list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(firstText(list.getChildAt(i)));
        }
        return names.toString();
    }

    /**
     * Searches depth-first and returns the first TextView found, even if its text is empty; gives
     * null only when there is no TextView at all.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's menu button and picks the item, as the popup menu does. */
    private void menu(View row, int itemId) {
        // Rows use either of two ids for their menu button, so the second is tried when the first
        // is missing.
        View button = row.findViewById(R.id.button);
        (button != null ? button : row.findViewById(R.id.pv_menubutton)).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    private static View popup() {
        // The delete, rename and create dialogs show as popup windows, and the test always works
        // with the newest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
