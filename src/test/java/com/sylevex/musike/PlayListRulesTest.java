/*
 * Robolectric tests of the playlist rules in PlayListHelper and in the create dialog of the
 * playlist tab. They check that empty and already-used names are refused, that renaming tells a
 * name held by another list from the list's own name, and that members keep a gap-free play order
 * as copies are added and removed. The helpers read state back through the content resolver: one
 * gives the playlist names in order, one the member ids with their play orders, and one finds the
 * newest window so the create popup can be driven through its views.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayListRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = context.getContentResolver();

    @Before
    public void setUp() {
        Device.install();
    }

    private List<String> names() {
        ArrayList<PlayListData> lists = new ArrayList<>();
        PlayListHelper.getPlayLists(context, lists);
        List<String> names = new ArrayList<>();
        for (PlayListData p : lists) names.add(p.getName());
        return names;
    }

    /**
     * Appends each member's play order to the caller's list as it collects the ids, so callers
     * clear orders between calls.
     */
    private List<Long> members(long id, List<Long> orders) {
        ArrayList<SongsData> songs = new ArrayList<>();
        PlayListHelper.getSongListForPlaylist(cr, songs, Long.toString(id));
        List<Long> ids = new ArrayList<>();
        for (SongsData s : songs) {
            ids.add(s.getId());
            orders.add(s.getPlayOrder());
        }
        return ids;
    }

    private static View popup(AppCompatActivity host) {
        // The popup is added to the window manager as its own view, so the last view added is
        // taken as the popup now showing.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    @Test
    public void createRefusesEmptyAndTakenNames() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        playlistfragment tab = new playlistfragment();
        // commitNow attaches the fragment at once, so its view exists for the click that follows.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.getView().findViewById(R.id.fab).performClick();
        View popup = popup(host);

        popup.findViewById(R.id.button_acccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting with an empty name keeps the same popup on screen and creates nothing.
        assertSame(popup, popup(host));
        assertEquals(List.of(), names());

        ((EditText) popup.findViewById(R.id.editText)).setText("Mix");
        popup.findViewById(R.id.button_acccept).performClick();
        // A valid name shows the created toast and adds the list.
        assertEquals("PlayList Created", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mix"), names());

        // Opened again by calling CreateNewPlayList directly; the newest window is then the new
        // popup.
        tab.CreateNewPlayList();
        popup = popup(host);
        ((EditText) popup.findViewById(R.id.editText)).setText("Mix");
        popup.findViewById(R.id.button_acccept).performClick();
        assertEquals("PlayList Already Exists", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Mix"), names());
        // createPlaylist itself returns -1 for a name already in use, so the rule holds without
        // the dialog too.
        assertEquals(-1, PlayListHelper.createPlaylist(cr, "Mix"));
    }

    @Test
    public void renameTellsTakenNamesFromTheListsOwnName() {
        PlayListHelper.createPlaylist(cr, "Mix");
        long chill = PlayListHelper.createPlaylist(cr, "Chill");
        assertTrue(chill > 0);
        // Rename returns -1 when another list has the name, -2 when this list already has it, and
        // 0 on success; the two refused tries change nothing.
        assertEquals(-1, PlayListHelper.renamePlaylist(cr, chill, "Mix"));
        assertEquals(-2, PlayListHelper.renamePlaylist(cr, chill, "Chill"));
        assertEquals(List.of("Mix", "Chill"), names());
        assertEquals(0, PlayListHelper.renamePlaylist(cr, chill, "Calm"));
        assertEquals(List.of("Mix", "Calm"), names());
    }

    @Test
    public void membersKeepTheirPlayOrderAndOneCopyIsRemovedAtATime() {
        long id = PlayListHelper.createPlaylist(cr, "Mix");
        // A playlist with no members reads as -1. Adding no ids, or adding to id -1, adds nothing
        // and returns 0.
        assertEquals(-1, PlayListHelper.getSongListForPlaylist(cr, new ArrayList<>(), Long.toString(id)));
        assertEquals(0, PlayListHelper.addSongsToPlaylist(cr, id, new long[0]));
        assertEquals(0, PlayListHelper.addSongsToPlaylist(cr, -1, new long[]{1}));

        // Each add returns how many entries it inserted. A repeated id is stored again as its own
        // entry, and play orders follow insertion: 0, 1, 2.
        assertEquals(2, PlayListHelper.addSongsToPlaylist(cr, id, new long[]{5, 1}));
        assertEquals(1, PlayListHelper.addSongsToPlaylist(cr, id, new long[]{5}));
        List<Long> orders = new ArrayList<>();
        assertEquals(List.of(5L, 1L, 5L), members(id, orders));
        assertEquals(List.of(0L, 1L, 2L), orders);

        // the second copy of song 5 goes; the first stays with its order
        ArrayList<SongsData> songs = new ArrayList<>();
        PlayListHelper.getSongListForPlaylist(cr, songs, Long.toString(id));
        // Removing the third entry takes out only that copy of song 5 and returns 1; the other
        // copy keeps order 0.
        assertEquals(1, PlayListHelper.RemoveSongFromPlayList(context, id, songs.get(2)));
        orders.clear();
        assertEquals(List.of(5L, 1L), members(id, orders));
        assertEquals(List.of(0L, 1L), orders);

        // A song added after the removal gets order 2, next after the two entries left, so the
        // orders stay gap-free.
        PlayListHelper.addSongsToPlaylist(cr, id, new long[]{12});
        orders.clear();
        assertEquals(List.of(5L, 1L, 12L), members(id, orders));
        assertEquals(List.of(0L, 1L, 2L), orders);
    }
}
