/*
 * Drives the search screen end to end under Robolectric: the main screen's search menu item starts
 * it, typed text fills a sectioned result list, and taps on rows play songs or start album and
 * artist screens for result. Playback state is read back through NowPlayingHelper's static
 * methods, so the queue and the current song carry over from one step of the single test to the
 * next. The helpers advance the main looper's virtual clock, flatten the list to one text per row,
 * and capture the intent a tap starts.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.ArtistDetailsActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.Activity.SearchActivity;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Advances the main looper by 100 ms of virtual time, so work posted after a text change or a
     * tap runs before the next assertion.
     */
    private static void idle() {
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns one text per adapter position: the first of the four text views the row contains.
     * The heading id is checked first, so section rows read as their title. Every position must
     * have a bound view holder, because findViewHolderForAdapterPosition gives null for rows that
     * are not laid out.
     */
    private static List<String> rows(RecyclerView results) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) {
            View row = results.findViewHolderForAdapterPosition(i).itemView;
            for (int id : new int[]{R.id.textViewHeading, R.id.textView, R.id.textViewAlbumnName, R.id.textViewArtistName}) {
                if (row.findViewById(id) != null) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                    break;
                }
            }
        }
        return texts;
    }

    /**
     * getNextStartedActivityForResult also takes the intent off the shadow's queue, so each call
     * sees only what this tap started.
     */
    private static Intent next(SearchActivity search, int row, RecyclerView results) {
        results.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(search).getNextStartedActivityForResult().intent;
    }

    @Test
    public void typedTextListsSongsAlbumsAndArtistsInSectionsAndTapsOpenThem() {
        Device.install();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.itemSearch);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        EditText text = search.findViewById(R.id.editsearch);
        RecyclerView results = search.findViewById(R.id.recyclerView);

        // With "mi" the headers sit at positions 0, 2 and 4, so positions 1, 3 and 5 are the song,
        // album and artist rows tapped below.
        text.setText("mi");
        idle();
        assertEquals(List.of("Songs", "Midnight Run", "Albums", "Summer Mix", "Artists", "Mira Cole"), rows(results));

        // Tapping a song row plays just that song, which makes a queue of one.
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Midnight Run", NowPlayingHelper.getCurrentSong().getSongName());
        assertEquals(1, NowPlayingHelper.getQueue().size());
        // the song row's menu
        results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The row's menu has no delete item, and Add to queue appends the song, so the queue grows
        // from 1 to 2.
        assertEquals(null, menu.getMenu().findItem(R.id.itemDelete));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemAddQueue));
        assertEquals(2, NowPlayingHelper.getQueue().size());

        Intent album = next(search, 3, results);
        assertEquals(AlbumnDetailsActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(4L, album.getLongExtra("albumnId", 0));
        assertEquals("Summer Mix", album.getStringExtra("albumnName"));
        Intent artist = next(search, 5, results);
        assertEquals(ArtistDetailsActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(2L, artist.getLongExtra("artistId", 0));

        // back from the album to the results: the next song and a tapped row play on without
        // updating the album's destroyed sheet
        Robolectric.buildActivity(AlbumnDetailsActivity.class, album).setup().pause().stop().destroy();
        // The test counts on 9.1 s of virtual time taking playback past the first queued entry, to
        // position 1, after the album screen is gone.
        idle(9100);
        assertEquals(1, NowPlayingHelper.getQueuePosition());
        assertEquals(NowPlayingHelper.SONGSTATE.CURRENT_PLAY, NowPlayingHelper.IsCurrentSong(NowPlayingHelper.getCurrentSong().getId()));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // back from the artist to the main screen: Android resumes the main screen before it
        // destroys the artist's, and the main screen's sheet goes on following playback
        main.pause();
        // The artist screen is only paused when the main screen resumes, so both are alive for a
        // moment; it is stopped and destroyed only after that.
        ActivityController<ArtistDetailsActivity> artistScreen = Robolectric.buildActivity(ArtistDetailsActivity.class, artist).setup().pause();
        main.resume();
        artistScreen.stop().destroy();

        text.setText("zzz");
        idle();
        // Text with no match gives no rows at all, not even section headers.
        assertEquals(List.of(), rows(results));
        text.setText("light");
        idle();
        // No artist matches "light", so the Artists header is left out; only sections that have
        // results get a header.
        assertEquals(List.of("Songs", "Lighthouse", "Starlight Avenue", "Albums", "City Lights"), rows(results));
        results.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The tap updates the main screen's song title, which shows its sheet still follows
        // playback after the artist screen was destroyed.
        assertEquals("Lighthouse", ((TextView) main.get().findViewById(R.id.textViewSongTitle)).getText().toString());
        text.setText("");
        idle();
        // Empty text clears the list instead of listing everything.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
