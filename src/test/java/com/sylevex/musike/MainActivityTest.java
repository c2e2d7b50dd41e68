/*
 * Robolectric tests that launch the app the way the launcher would and check its first screen,
 * then feed push-open results into the application's notification handler. Each test starts from
 * Device.install in setUp. The first test resolves the launch intent from the package manager
 * before building the activity. The second builds fake open results with the push helper and reads
 * back from the shadow application what was started.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the app's start, its tabs and now-playing sheet, and a push that opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so that every test starts from the same device state.
        Device.install();
    }

    @Test
    public void startShowsTabsAndCollapsedSheet() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MusicApplication);
        // Resolving the launch intent through the package manager checks that the manifest makes
        // MainActivity the launcher entry, instead of naming the class directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Drains the work posted to the main looper during setup, so tab, pager and sheet state is
        // read after it settles.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.findViewById(R.id.toolbar));
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        String[] titles = {"Songs", "Albums", "Artists", "Folders", "Playlists", "Queue", "Timepass"};
        // The count is checked first, so a missing tab fails here and not as a null tab inside the
        // loop.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        // Expects the first fragment the manager holds to be the songs tab shown on page 0.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof songsfragment);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
    }

    @Test
    public void pushWithContentIdOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // NotificationOpenedHandler is an inner class, so it is built through the MusicApplication
        // instance.
        MusicApplication.NotificationOpenedHandler handler = ((MusicApplication) app).new NotificationOpenedHandler();

        handler.notificationOpened(push(new JSONObject().put("other", "x")));
        // A payload without contentId must start nothing; getNextStartedActivity returns null when
        // no start was recorded.
        assertNull(shadowOf(app).getNextStartedActivity());

        handler.notificationOpened(push(new JSONObject().put("contentId", "42")));
        // getNextStartedActivity consumes the recorded intent, so this reads only the start caused
        // by the second call.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("42", started.getStringExtra("contentId"));
    }

    /**
     * Builds only as much of an open result as the handler reads: the fields are assigned directly
     * and only the payload's additionalData is filled.
     */
    private static OSNotificationOpenResult push(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        return result;
    }
}
