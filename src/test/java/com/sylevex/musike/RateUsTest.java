/*
 * Tests the rating prompt, which decides from a launch count, a first-launch time, a last-shown
 * time and a never-again flag held in StorageUtil. Launches run either as whole MainActivity
 * lifecycles or as direct Rateus.app_launched calls on a plain Activity. Instead of waiting days,
 * tests move the stored times back by multiples of DAY. Dialogs are read through ShadowDialog and
 * started intents through the activity's shadow.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    private static final long DAY = 86400000L;
    /**
     * Built on the same application, so it reads what the prompt code saved.
     */
    private StorageUtil storage;

    @Before
    public void setUp() {
        Device.install();
        storage = new StorageUtil(RuntimeEnvironment.getApplication());
    }

    private static void launch() {
        // A full create-to-destroy cycle counts as one start of the app.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    }

    /** Job 17: the third start of the app, two days after the first, asks for a rating; Rate opens the store. */
    @Test
    public void thirdLaunchAfterTwoDaysAsksForARating() {
        // Two starts with less than two days elapsed show no dialog.
        launch();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // The first launch is moved three days back so the time rule already holds at the third
        // start.
        storage.saveFirstLaunchRateUs(System.currentTimeMillis() - 3 * DAY);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // b1 is the Rate button; it must open the store, close the dialog and set the never-again
        // flag.
        dialog.findViewById(R.id.b1).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.sylevex.musike", store.getDataString());
        assertFalse(dialog.isShowing());
        assertTrue(storage.getDontShowAgainRateUs());
    }

    /** Launch count, days since the first launch, the gap after a prompt, Later and Never. */
    @Test
    public void promptsOnlyAfterThreeLaunchesAndTwoDaysApart() {
        // A plain Activity, so only the direct calls below count as launches.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // The first call records the first-launch time as now or later and does not prompt.
        assertFalse(Rateus.app_launched(activity));
        assertTrue(storage.getFirstLaunchRateUs() >= now);
        storage.saveFirstLaunchRateUs(now - 3 * DAY);
        // Even three days after the first launch, the second call does not prompt: the count is
        // only 2.
        assertFalse(Rateus.app_launched(activity));
        assertEquals(2, storage.getLaunchCountRateUs());
        // The third call meets both rules and prompts.
        assertTrue(Rateus.app_launched(activity));

        // shown just now: the next prompt waits two days
        assertFalse(Rateus.app_launched(activity));
        // Last shown three days ago but first launch only one day ago: no prompt, so both times
        // are checked.
        storage.saveLastShownRateUs(System.currentTimeMillis() - 3 * DAY);
        storage.saveFirstLaunchRateUs(System.currentTimeMillis() - DAY);
        assertFalse(Rateus.app_launched(activity));
        storage.saveFirstLaunchRateUs(now - 3 * DAY);
        // With both times three days back the prompt shows again.
        assertTrue(Rateus.app_launched(activity));

        // Later only closes it; Never ends the prompts for good
        ShadowDialog.getLatestDialog().findViewById(R.id.b2).performClick();
        assertFalse(storage.getDontShowAgainRateUs());
        // Last shown is moved back so the gap after a prompt does not block the next call.
        storage.saveLastShownRateUs(System.currentTimeMillis() - 3 * DAY);
        assertTrue(Rateus.app_launched(activity));
        // b3 is Never.
        ShadowDialog.getLatestDialog().findViewById(R.id.b3).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Even with the gaps met, a call after Never returns false and leaves the count unchanged.
        storage.saveLastShownRateUs(System.currentTimeMillis() - 3 * DAY);
        long count = storage.getLaunchCountRateUs();
        assertFalse(Rateus.app_launched(activity));
        assertEquals(count, storage.getLaunchCountRateUs());
        // Neither Later nor Never opened anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Without the Play Store app, Rate opens the store's page in a browser and ends the prompts. */
    @Test
    public void rateWithoutTheStoreAppOpensThePageInABrowser() throws Exception {
        // Registers a browser that resolves https VIEW intents; with checkActivities on, an intent
        // no activity resolves cannot start, so the store-package intent fails and the browser
        // fallback is used.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.View");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Shows the dialog directly, skipping the launch rules.
        Rateus.showRateDialog(activity, storage);
        ShadowDialog.getLatestDialog().findViewById(R.id.b1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The fallback intent names no package, so any https handler may take it.
        assertNull(page.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.sylevex.musike", page.getDataString());
        assertTrue(storage.getDontShowAgainRateUs());
    }
}
