/*
 * Drives the game corner under Robolectric: from the music app's last tab through the splash into
 * GamesActivity, the lists filled from the stub content server, the details screen with its web
 * view, and the VIP rule that shows some roles an upgrade dialog. Robolectric records started
 * intents instead of launching them, so each test builds the next activity from the intent the
 * previous one recorded. The main looper is idled by hand so posted work runs, and games() polls
 * while the fetch finishes. GamesActivity.user_role_id is a static shared across tests, so it is
 * saved when the instance is built and put back after each test.
 */
package com.sylevex.gamestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sylevex.gamestation.activities.AccountUpgrade;
import com.sylevex.gamestation.activities.GamesActivity;
import com.sylevex.gamestation.activities.OneContentLinkActivity;
import com.sylevex.gamestation.activities.OneSplashActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.musike.timepassFragment;
import com.sylevex.stubs.ContentServer;
import com.sylevex.stubs.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.ServerSocket;

/** Jobs 22 to 24: the game corner from the timepass tab to an item's link, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class GameCornerTest {

    /**
     * Read when the test instance is created, before the test body changes the static role.
     */
    private final String role = GamesActivity.user_role_id;

    @After
    public void restoreRole() {
        // Without this, a role set by one test would carry into later tests in the same JVM.
        GamesActivity.user_role_id = role;
    }

    private static void idle() {
        // Runs everything already queued on the main looper, such as posted fetch results and
        // RecyclerView layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GamesActivity once its fetch has been shown (or has failed), within about five seconds. */
    private static GamesActivity games() throws InterruptedException {
        // Waits at most 100 times 50 ms while the status still shows the loading text. It returns
        // either way, so each caller checks the status or the lists itself.
        GamesActivity games = Robolectric.buildActivity(GamesActivity.class).setup().get();
        TextView status = games.findViewById(R.id.tv_games_status);
        for (int i = 0; i < 100 && status.getVisibility() == View.VISIBLE
                && status.getText().toString().equals(games.getString(R.string.txt_loading)); i++) {
            Thread.sleep(50);
            idle();
        }
        return games;
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        // Scrolls first so the row is laid out; findViewHolderForAdapterPosition returns null for
        // a position that is not bound.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 22: the last tab's button opens the splash, which goes on to GamesActivity. */
    @Test
    public void timepassTabOpensSplashWhichOpensGames() {
        Device.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(com.sylevex.musike.R.id.tabLayout);
        // The last tab holds the timepass fragment, whose button starts the chain.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        idle();
        View button = null;
        // Looks through the attached fragments for the timepass one. If none is found, button
        // stays null and the click below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof timepassFragment) button = f.getView().findViewById(com.sylevex.musike.R.id.push_button);
        }
        button.performClick();
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(OneSplashActivity.class.getName(), splash.getComponent().getClassName());

        // The splash is built from the recorded intent, since Robolectric does not start it.
        OneSplashActivity activity = Robolectric.buildActivity(OneSplashActivity.class, splash).setup().get();
        assertEquals(GamesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself once it has started GamesActivity.
        assertTrue(activity.isFinishing());
    }

    /** Job 22's other branch: without a network the splash says so; Retry goes on once one connects. */
    @Test
    public void splashWithoutNetworkOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the splash's connectivity check finds none.
        shadowOf(cm).clearAllNetworks();
        OneSplashActivity splash = Robolectric.buildActivity(OneSplashActivity.class).setup().get();
        assertEquals(splash.getString(R.string.txt_no_network), text(splash, R.id.tv_splash_status));
        View retry = splash.findViewById(R.id.btn_splash_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Without a network nothing is started and the splash stays open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Adds a connected Wi-Fi network, so the retry's check now passes.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        assertEquals(GamesActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Job 23: the server's items in the strip and in the list, the list's date as relative time. */
    @Test
    public void gamesListsTheServersItemsInBothLists() throws InterruptedException {
        // Starts the stub server that GamesActivity fetches from.
        ContentServer.start();
        GamesActivity games = games();
        RecyclerView strip = games.findViewById(R.id.rv_games_horizontal);
        RecyclerView list = games.findViewById(R.id.rv_games_list);
        // Both the horizontal strip and the vertical list hold the same four items.
        assertEquals(4, strip.getAdapter().getItemCount());
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, games.findViewById(R.id.tv_games_status).getVisibility());

        View card = row(games, R.id.rv_games_horizontal, 0);
        assertEquals("Block Puzzle", ((TextView) card.findViewById(R.id.tv_content_list_title)).getText().toString());
        assertEquals("Viewed: 1520", ((TextView) card.findViewById(R.id.tv_content_list_total_viewed)).getText().toString());
        View vip = row(games, R.id.rv_games_list, 3);
        assertEquals("Chess Masters", ((TextView) vip.findViewById(R.id.tv_content_list_title)).getText().toString());
        assertEquals("VIP", ((TextView) vip.findViewById(R.id.tv_user_role_title)).getText().toString());
        String date = ((TextView) vip.findViewById(R.id.tv_content_list_date_time)).getText().toString();
        // The expected text comes from TimeAgo itself, because it depends on the current clock.
        // The regex then checks only its form.
        assertEquals(Config.TimeAgo("2026-12-01 20:05:00"), date);
        // The date is passed as the message, so a failure shows the text that was actually
        // displayed.
        assertTrue(date, date.matches("just now|\\d+ (minute|hour|day|month|year)s? ago"));
    }

    /** Job 24: an item opens its details and its link; the VIP item asks a guest to upgrade. */
    @Test
    public void itemOpensItsLinkAndVipItemOffersUpgrade() throws InterruptedException {
        ContentServer.start();
        // The guest role, for which the VIP item at row 3 shows the dialog.
        GamesActivity.user_role_id = "Not Login";
        GamesActivity games = games();
        // Row 1 is a free item, so a click starts the details screen straight away.
        row(games, R.id.rv_games_list, 1).performClick();
        Intent details = shadowOf(games).getNextStartedActivity();
        OneContentLinkActivity link = Robolectric.buildActivity(OneContentLinkActivity.class, details).setup().get();
        assertEquals("Space Racer", text(link, R.id.tv_link_title));
        assertEquals("Racing", text(link, R.id.tv_link_category));
        assertEquals("Game", text(link, R.id.tv_link_type));
        assertEquals("10 min", text(link, R.id.tv_link_duration));
        assertEquals("Viewed: 864", text(link, R.id.tv_link_viewed));
        assertEquals("Play game", text(link, R.id.btn_link_open));
        link.findViewById(R.id.btn_link_open).performClick();
        WebView web = link.findViewById(R.id.wv_link_content);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The opened link is the item's path resolved against Config.SERVER_URL.
        assertEquals(Config.SERVER_URL + "games/space-racer.html", shadowOf(web).getLastLoadedUrl());

        // For a guest, the VIP row opens a dialog and starts nothing.
        row(games, R.id.rv_games_list, 3).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(games).getNextStartedActivity());
        // The negative button only closes the dialog; no activity is queued.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(games).getNextStartedActivity());

        row(games, R.id.rv_games_list, 3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button starts AccountUpgrade, which shows the guest role it was given.
        Intent upgrade = shadowOf(games).getNextStartedActivity();
        assertEquals(AccountUpgrade.class.getName(), upgrade.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(AccountUpgrade.class, upgrade).setup().get();
        assertTrue(text(account, R.id.tv_upgrade_role).contains("Not Login"));
    }

    /** The VIP rule in both lists: roles 1-4 and 6 open a "6" item; 5, unknown and guests get the dialog; free items open for all. */
    @Test
    public void vipItemOpensOnlyForAllowedRoles() throws InterruptedException {
        ContentServer.start();
        GamesActivity games = games();
        // Checks the same rule in the list and in the strip.
        for (int list : new int[]{R.id.rv_games_list, R.id.rv_games_horizontal}) {
            for (String user : new String[]{"1", "2", "3", "4", "5", "6", "7", "Not Login"}) {
                GamesActivity.user_role_id = user;
                String what = (list == R.id.rv_games_list ? "list" : "strip") + ", role " + user;
                // True for each of the roles 1, 2, 3, 4 and 6 in the array; false for 5, 7 and
                // "Not Login".
                boolean allowed = "12346".contains(user);
                row(games, list, 3).performClick();
                Intent opened = shadowOf(games).getNextStartedActivity();
                // The message names the list and the role, so a failure shows which case broke.
                assertEquals(what, allowed, opened != null);
                if (allowed) {
                    assertEquals("Chess Masters", opened.getStringExtra("contentTitle"));
                    assertEquals(OneContentLinkActivity.class.getName(), opened.getComponent().getClassName());
                } else {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    assertTrue(what, dialog.isShowing());
                    // Closes the dialog so the next round starts with none open.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                    idle();
                }
                // Row 0 is free and opens for every role. Reading its intent also empties the
                // queue, so the next round's check at row 3 sees only that round's intent.
                row(games, list, 0).performClick();
                assertEquals("Block Puzzle", shadowOf(games).getNextStartedActivity().getStringExtra("contentTitle"));
            }
        }
    }

    /** A fetch that fails (nothing listens on the port) says so and lists nothing. */
    @Test
    public void failedFetchSaysSo() throws Exception {
        // Keeps the real server's URL so it can be restored at the end.
        String url = ContentServer.start();
        int port;
        // Binding to port 0 picks a free port. Closing the socket leaves nothing listening there,
        // so the fetch cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Config.setServerUrl("http://localhost:" + port + "/");
        try {
            GamesActivity games = games();
            assertEquals(games.getString(R.string.txt_content_load_failed), text(games, R.id.tv_games_status));
            assertEquals(0, ((RecyclerView) games.findViewById(R.id.rv_games_list)).getAdapter().getItemCount());
        } finally {
            // Restored in finally so later tests fetch from the real stub server even if an
            // assertion fails.
            Config.setServerUrl(url);
        }
    }
}
