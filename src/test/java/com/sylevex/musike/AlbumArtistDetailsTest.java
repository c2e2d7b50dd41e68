/*
 * Robolectric tests that open the album and artist detail screens with ready-made extras, drive
 * them by clicks and popup menus, and check the shown lists, the NowPlayingHelper queue, the
 * started intents and the result handed back. Device.install() runs before each test to set up the
 * device state the screens read. Every screen is opened through open(), which keeps its controller
 * in opened so tearDown can wind it down. After each action the main looper is idled for 100 ms so
 * that posted work has run before the views are read.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.ArtistDetailsActivity;
import com.sylevex.stubs.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtistDetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller made by open(), so that tearDown can end each screen the test
     * created, even when a test opens more than one.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        Device.install();
    }

    @After
    public void tearDown() {
        // Runs pause, stop and destroy in lifecycle order on each controller, so no screen from
        // one test stays alive into the next.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // setClass changes the caller's intent to target the screen, so callers pass only extras;
        // setup() takes the activity through create, start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type, extras.setClass(app, type)).setup();
        opened.add(c);
        // Lets the screen's posted loading finish before the caller reads its views.
        idle();
        return c.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> titles(ListView list) {
        List<String> names = new ArrayList<>();
        // Starts after the header rows so that only song items are cast to SongsData.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((SongsData) list.getItemAtPosition(i)).getSongName());
        }
        return names;
    }

    private static void pick(ListView list, int position, int itemId) {
        // The adapter from a ListView with headers counts header rows, so position 1 is the first
        // song; with one header, position 3 is Lighthouse, Starlight Avenue, then Midnight Run.
        list.getAdapter().getView(position, null, list).findViewById(R.id.button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly instead of clicking the shown menu, as if the
        // user had picked the item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void albumShowsItsSongsShufflesGoesToArtistAndTellsTheCallerToRefresh() {
        // the extras albumnfragment puts
        AlbumnDetailsActivity a = open(AlbumnDetailsActivity.class, new Intent().putExtra("albumnId", 1L)
                .putExtra("albumnName", "Night Drive").putExtra("albumnArt", MediaStoreHelper.GetAlbumArt(app, 1)));
        ListView list = a.findViewById(R.id.ListViewAlbumnDetails);
        assertEquals("Night Drive", a.getTitle());
        // The single header row sits above the songs, which is why song positions below start at
        // 1.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(List.of("Lighthouse", "Starlight Avenue", "Midnight Run"), titles(list));

        a.findViewById(R.id.fab).performClick();
        idle();
        HashSet<Long> queued = new HashSet<>();
        // Compared as a set of ids because shuffling changes the order but must still queue ids 1,
        // 2 and 3.
        for (SongsData s : NowPlayingHelper.getQueue()) queued.add(s.getId());
        assertEquals(new HashSet<>(List.of(1L, 2L, 3L)), queued);
        assertTrue(queued.contains(NowPlayingHelper.getCurrentSong().getId()));

        pick(list, 1, R.id.itemGoArtist);
        Intent artist = shadowOf(a).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), artist.getComponent().getClassName());
        // The test data gives Lighthouse, the song at position 1, the artist id 1.
        assertEquals(1L, artist.getLongExtra("artistId", 0));

        // a song deleted here leaves the list, and the caller is told to refresh
        String path = ((SongsData) list.getItemAtPosition(3)).getData();
        pick(list, 3, R.id.itemDelete);
        // The delete confirmation is added as a window, and the newest window sits last in the
        // window manager's view list.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.buttonConfirm).performClick();
        idle();
        assertFalse(new File(path).exists());
        assertEquals(List.of("Lighthouse", "Starlight Avenue"), titles(list));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("Refresh", false));
    }

    @Test
    public void artistStripHasAllAlbumsTileAndFiltersSongsByThePickedAlbum() {
        // the extras artistsfragment puts
        ArtistDetailsActivity a = open(ArtistDetailsActivity.class,
                new Intent().putExtra("artistId", 2L).putExtra("artistName", "Mira Cole"));
        assertEquals("Mira Cole", a.getTitle());
        RecyclerView strip = a.findViewById(R.id.recyclerView);
        ListView songs = a.findViewById(R.id.songsListView);
        // The combined tile comes first, then one tile per album; the four songs span both albums.
        assertEquals(List.of("All Albums", "Paper Moons", "Summer Mix"), tiles(strip));
        assertEquals(4, songs.getCount());

        // Summer Mix also holds another artist's song, which stays out
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(List.of("Salt and Sun"), titles(songs));
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Tapping the combined tile at position 0 brings back all four songs.
        assertEquals(4, songs.getCount());

        // one album: no combined tile
        ArtistDetailsActivity one = open(ArtistDetailsActivity.class,
                new Intent().putExtra("artistId", 4L).putExtra("artistName", "Ada Finch"));
        assertEquals(List.of("Sketches"), tiles(one.findViewById(R.id.recyclerView)));
        assertEquals(List.of("Morning Tea"), titles(one.findViewById(R.id.songsListView)));
    }

    private static List<String> tiles(RecyclerView strip) {
        List<String> names = new ArrayList<>();
        // Relies on every position having a laid-out holder; for a position not laid out,
        // findViewHolderForAdapterPosition gives null and the lookup fails.
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            names.add(((TextView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name))
                    .getText().toString());
        }
        return names;
    }
}
