/*
 * Replaces InterstitialAd with a shadow that loads every request at once and counts each show()
 * call. The test taps the first album tile again and again, and openAlbum() reports whether that
 * tap showed an ad or started the album screen. It checks that the details screen waits for
 * onAdClosed when an ad is shown, that an ad comes before every fifth screen, and that a screen
 * opens at once when no ad is loaded. The count of ads shown is static, so it carries over between
 * ad objects.
 */
package com.sylevex.musike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sylevex.musike.Activity.AlbumnDetailsActivity;
import com.sylevex.musike.Activity.MainActivity;
import com.sylevex.stubs.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullPageAdTest.ShadowInterstitialAd.class)
public class FullPageAdTest {

    /** An ad network that fills every request; it counts the ads shown. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Static so that the count survives new ad objects; latest is the most recently
         * constructed one, whose listener the test calls.
         */
        static int shown;
        static ShadowInterstitialAd latest;
        boolean loaded;
        AdListener listener;

        @Implementation
        protected void __constructor__(Context context) {
            // Only the constructor call is recorded; the real constructor body does not run.
            latest = this;
        }

        @Implementation
        protected void setAdUnitId(String id) {
        }

        @Implementation
        protected void loadAd(AdRequest request) {
            loaded = true;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shown++;
            // Showing an ad uses up the load, so the next ad needs another loadAd call.
            loaded = false;
        }

        @Implementation
        protected void setAdListener(AdListener adListener) {
            listener = adListener;
        }
    }

    private ShadowActivity main;
    private RecyclerView albums;

    private boolean openAlbum() {
        int before = ShadowInterstitialAd.shown;
        albums.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = main.getNextStartedActivity();
        // A rise in the count means the tap went to the ad, so the details screen must not have
        // started yet.
        if (ShadowInterstitialAd.shown > before) {
            assertNull(details);
            return true;
        }
        assertEquals(AlbumnDetailsActivity.class.getName(), details.getComponent().getClassName());
        return false;
    }

    /** Job 19: every fifth details screen waits behind an interstitial; a screen whose ad is not loaded opens at once. */
    @Test
    public void interstitialBeforeEveryFifthDetailsScreen() {
        Device.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        main = shadowOf(activity);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof albumnfragment) {
                albums = fragment.getView().findViewById(R.id.albumnRecyclerView);
            }
        }
        // the first ad comes within five screens, whatever launches came before in this process
        int opens = 1;
        while (!openAlbum()) {
            assertTrue(++opens <= 5);
        }
        // Closing the ad must start the details screen that was held back.
        ShadowInterstitialAd.latest.listener.onAdClosed();
        assertEquals(AlbumnDetailsActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());

        for (int i = 0; i < 4; i++) {
            assertFalse(openAlbum());
        }
        assertTrue(openAlbum());
        ShadowInterstitialAd.latest.listener.onAdClosed();
        main.getNextStartedActivity();

        for (int i = 0; i < 4; i++) {
            openAlbum();
        }
        // The fifth screen finds no loaded ad, so it opens at once; the test expects the tap after
        // it to show the ad instead.
        ShadowInterstitialAd.latest.loaded = false;
        assertFalse(openAlbum());
        assertTrue(openAlbum());

        // another main screen, closed while this one stays, tears the ad down: screens still open
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        for (int i = 0; i < 5; i++) {
            assertFalse(openAlbum());
        }
    }
}
