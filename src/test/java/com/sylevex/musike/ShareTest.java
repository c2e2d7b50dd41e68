/*
 * Checks that the Share item of a row's popup menu sends audio through a chooser: one song as
 * ACTION_SEND, and an album as ACTION_SEND_MULTIPLE. Rows are found in the main screen's
 * fragments. Each shared content URI is resolved back to a file path through the content resolver
 * and compared with the path MediaStoreHelper reports for the same song.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Set by the test before the helpers run, and read by all three of them.
     */
    private MainActivity main;

    /**
     * Returns the child at the given index of the list view inside the first fragment of the given
     * type. getChildAt counts only laid-out children, so the index must be a visible row. Fails
     * with the class name when no such fragment is attached.
     */
    private View row(Class<?> type, int list, int index) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return ((ViewGroup) fragment.getView().findViewById(list)).getChildAt(index);
            }
        }
        throw new AssertionError(type.getName());
    }

    private Intent shareFromMenu(View row) {
        row.findViewById(R.id.button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemShare));
        // Runs the work the menu click posted, so the chooser has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return send;
    }

    /** The path behind a shared URI, read as the receiving app reads it. */
    private String path(Uri uri) {
        assertEquals("content", uri.getScheme());
        // Queries the DATA column for the URI; moveToFirst must succeed, so a URI with no row
        // fails the test.
        try (Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    /** Job 20: Share from a song's menu sends that song, from an album's menu every song of the album. */
    @Test
    public void sharesOneSongOrAWholeAlbum() {
        Device.install();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<SongsData> songs = new ArrayList<>();
        MediaStoreHelper.GetAllMediaMp3Files(main, songs);
        // Row 0 of the songs list is compared with the first song MediaStoreHelper returns, so
        // both must list songs in the same order.
        Intent one = shareFromMenu(row(songsfragment.class, R.id.simpleListView, 0));
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(songs.get(0).getData(), path(one.getParcelableExtra(Intent.EXTRA_STREAM)));

        ArrayList<AlbumnData> albums = new ArrayList<>();
        MediaStoreHelper.GetAllMediaAlbumns(main, albums);
        ArrayList<SongsData> albumSongs = new ArrayList<>();
        int album = -1;
        // Walks the albums in order until one has at least two songs, and clear keeps each pass to
        // the current album's songs. If no album has two songs, albums.get throws once the index
        // passes the end.
        while (albumSongs.size() < 2) {
            albumSongs.clear();
            MediaStoreHelper.GetAllSongsForAlbumn(albumSongs, main, albums.get(++album).getId());
        }
        // The album's index in the helper's list doubles as its row in the album list, and the
        // URIs must come in the same order as albumSongs.
        Intent several = shareFromMenu(row(albumnfragment.class, R.id.albumnRecyclerView, album));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        List<Uri> uris = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(albumSongs.size(), uris.size());
        for (int i = 0; i < uris.size(); i++) {
            assertEquals(albumSongs.get(i).getData(), path(uris.get(i)));
        }
    }
}
