/*
 * Robolectric checks of MediaStoreHelper against the media store contents laid down by
 * Device.install. They cover selecting songs and albums by artist and album id, listing song ids,
 * case-insensitive searches of songs, albums and artists with their ordering, and formatting times
 * given in milliseconds. The helpers fill a list the caller passes and return a count, and the
 * tests check both. The tests clear the list or pass a fresh one between calls.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreRulesTest {

    /**
     * The application context; Device.install in setUp runs before any test reads through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.install();
    }

    private static List<String> titles(List<SongsData> songs) {
        List<String> names = new ArrayList<>();
        for (SongsData s : songs) names.add(s.getSongName());
        return names;
    }

    /** Where the text first stands in each name, ignoring case, as the search orderings rank it. */
    private static void assertRanked(String text, List<String> names) {
        for (int i = 1; i < names.size(); i++) {
            // indexOf gives -1 where the text is absent, so a name without it may only come first.
            // For "n", "Neon Rain" (index 0) must come before "Starlight Avenue" (index 13).
            assertTrue(names.toString(), names.get(i - 1).toUpperCase().indexOf(text.toUpperCase())
                    <= names.get(i).toUpperCase().indexOf(text.toUpperCase()));
        }
    }

    @Test
    public void artistAndAlbumSelections() {
        // Mira Cole (artist 2): Paper Moons (album 3) and one song of Summer Mix (album 4, shared)
        ArrayList<SongsData> songs = new ArrayList<>();
        // Artist id 3 gives three songs, which come back here in alphabetical title order.
        assertEquals(3, MediaStoreHelper.GetAllSongListForArtist(songs, context, 3));
        assertEquals(List.of("Quiet Room", "Slow Smoke", "Tidewater"), titles(songs));

        songs.clear();
        // Albums 3 and 4 with artist 2 give four songs. Album 4 alone gives one, since only one
        // song of that shared album is by this artist.
        assertEquals(4, MediaStoreHelper.GetAllSongsForArtistAlbumn(new long[]{3, 4}, 2, context, songs));
        songs.clear();
        assertEquals(1, MediaStoreHelper.GetAllSongsForArtistAlbumn(new long[]{4}, 2, context, songs));
        assertEquals(List.of("Salt and Sun"), titles(songs));
        songs.clear();
        // An empty album array applies no album filter, so all four of the artist's songs come
        // back, as with both album ids.
        assertEquals(4, MediaStoreHelper.GetAllSongsForArtistAlbumn(new long[0], 2, context, songs));
        songs.clear();
        // the "All Albums" tile's id -1 among the real ones selects nothing more
        assertEquals(2, MediaStoreHelper.GetAllSongsForArtistAlbumn(new long[]{-1, 5}, 3, context, songs));

        ArrayList<AlbumnData> albums = new ArrayList<>();
        assertEquals(2, MediaStoreHelper.GetAllMediaAlbumnsForArtist(albums, context, 2));
        assertEquals("Summer Mix", albums.get(1).getAlbumn_name());
        // The track count comes back as a string and counts only this artist's one song in the
        // shared album.
        assertEquals("1", albums.get(1).getTracks());

        assertArrayEquals(new long[]{1, 2, 3}, MediaStoreHelper.GetAllSongIdsForAlbumn(context, 1));
        assertArrayEquals(new long[]{12}, MediaStoreHelper.GetAllSongIdsForArtist(context, 4));
        // An unknown album id gives an empty array and a zero count.
        assertEquals(0, MediaStoreHelper.GetAllSongIdsForAlbumn(context, 99).length);
        assertEquals(0, MediaStoreHelper.GetAllSongsForAlbumn(songs, context, 99));
    }

    @Test
    public void searchesMatchAnyCaseAndRankEarlierMatchesFirst() {
        ArrayList<SongsData> songs = new ArrayList<>();
        // Seven titles contain "n" in any case; the first has it at index 0.
        assertEquals(7, MediaStoreHelper.searchSongs(context, "n", songs));
        assertEquals("Neon Rain", songs.get(0).getSongName());
        assertEquals("Starlight Avenue", songs.get(6).getSongName());
        assertRanked("n", titles(songs));

        ArrayList<AlbumnData> albums = new ArrayList<>();
        assertEquals(5, MediaStoreHelper.searchAlbums(context, "S", albums));
        List<String> albumNames = new ArrayList<>();
        for (AlbumnData a : albums) albumNames.add(a.getAlbumn_name());
        assertRanked("s", albumNames);
        // Summer Mix and Sketches both start with S and tie at index 0, so only their place among
        // the first two is fixed, not their order between themselves.
        assertTrue(albumNames.subList(0, 2).containsAll(List.of("Summer Mix", "Sketches")));

        ArrayList<ArtistData> artists = new ArrayList<>();
        assertEquals(4, MediaStoreHelper.searchArtists(context, "A", artists));
        // "Ada Finch" has the A at index 0 and comes first; "The Lanterns" has it latest and comes
        // last.
        assertEquals("Ada Finch", artists.get(0).getArtistName());
        assertEquals("The Lanterns", artists.get(3).getArtistName());

        // nothing found, and a quote in the text, give 0 and add nothing
        songs.clear();
        assertEquals(0, MediaStoreHelper.searchSongs(context, "zzz", songs));
        // A single quote in the search text gives zero and adds nothing, in the song search and
        // the artist search alike.
        assertEquals(0, MediaStoreHelper.searchSongs(context, "it's", songs));
        assertEquals(0, MediaStoreHelper.searchArtists(context, "o'", artists = new ArrayList<>()));
        assertEquals(0, songs.size() + artists.size());
    }

    @Test
    public void timesShowMinutesAndSecondsAndHoursFromOneHour() {
        assertEquals("0:00", MediaStoreHelper.GetTimeFromMilli(0));
        // Leftover milliseconds are cut, not rounded: 5999 shows 0:05. Below one hour, minutes are
        // not padded.
        assertEquals("0:05", MediaStoreHelper.GetTimeFromMilli(5999));
        assertEquals("2:05", MediaStoreHelper.GetTimeFromMilli(125000));
        assertEquals("59:59", MediaStoreHelper.GetTimeFromMilli(3599000));
        // Hours appear from 3600000 ms on, and then minutes and seconds both take two digits.
        assertEquals("1:00:00", MediaStoreHelper.GetTimeFromMilli(3600000));
        assertEquals("1:02:05", MediaStoreHelper.GetTimeFromMilli(3725000));
        // Hours are not padded either: 36009000 ms is 10 h, 0 min and 9 s.
        assertEquals("10:00:09", MediaStoreHelper.GetTimeFromMilli(36009000));
    }
}
