/*
 * Gates activity launches behind one shared interstitial ad. InitAd creates the static ad
 * instance, LoadInterstitialAd fills it and DestroyAds drops it. The two StartActivityAfterAd
 * overloads count launches in one static counter. When ads are enabled and the counter has reached
 * four, a loaded ad is shown and the launch waits until the ad closes, which also requests the
 * next ad. InitAd must run before LoadInterstitialAd, because loading uses the static instance
 * directly.
 */
package com.sylevex.musike;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class FullPageAd {

    /**
     * Counts launches since the last shown ad. Both overloads share it, so fragment and activity
     * launches count together.
     */
    private static int AdCount = 0;
    private static final int mInterval = 5;
    private static InterstitialAd mInterstitialAd;

    private FullPageAd() {
    }

    public static void InitAd(Context context){
        // Repeat calls keep the first instance, so the ad unit id is set once per instance until
        // DestroyAds clears it.
        if(mInterstitialAd != null)
            return;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.FullPageAd));
    }

    public static void LoadInterstitialAd() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice("037AB2887891C59FAD0FDD639BA88CC9")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
        mInterstitialAd.loadAd(request);
    }

    public static void DestroyAds(){
        if(mInterstitialAd != null) {
            // The listener holds the fragment or activity and the intent of a pending launch, so
            // clearing it releases them along with the instance.
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
    }

    // After four plain launches the next one tries to show the interstitial first
    public static void StartActivityAfterAd(final Fragment fragment, final Intent intent, final boolean result, final int RequestCode){
        if(!UtilHelper.getShowAds()){
            StartActivity(fragment, intent, result, RequestCode);
            return;
        }
        // Example: calls one to four raise AdCount from 0 to 4 and launch directly, and the fifth
        // call sees 4 and takes this branch.
        if(AdCount >= 4) {
            // With no ad instance the activity starts without an ad and the counter stays unchanged.
            if(mInterstitialAd == null)
                StartActivity(fragment, intent, result, RequestCode);
            else if(mInterstitialAd.isLoaded()) {
                // The launch moves into onAdClosed, so the target activity starts only after the
                // user dismisses the ad.
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.d("FullPageAd","Ad Closed");
                        // Requesting the next ad here gives it time to load before the counter
                        // reaches four again.
                        LoadInterstitialAd();
                        StartActivity(fragment, intent, result, RequestCode);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                });
                // Only a shown ad resets the counter, so a fresh cycle of four direct launches
                // starts after it.
                AdCount = 0;
            }else{
                // An unloaded ad leaves AdCount at four, so every later launch retries the show
                // until a load completes.
                LoadInterstitialAd();
                StartActivity(fragment, intent, result, RequestCode);
            }
        }else{
            AdCount++;
            StartActivity(fragment, intent, result, RequestCode);
        }
    }

    public static void StartActivityAfterAd(final AppCompatActivity activity, final Intent intent, final boolean result, final int RequestCode) {
        if(!UtilHelper.getShowAds()){
            StartActivity(activity, intent, result, RequestCode);
            return;
        }
        // Uses the same counting and ad steps as the fragment overload and shares its AdCount and
        // ad instance.
        if(AdCount >= 4) {
            if(mInterstitialAd == null)
                StartActivity(activity, intent, result, RequestCode);
            else if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        Log.d("FullPageAd","Ad Closed");
                        LoadInterstitialAd();
                        StartActivity(activity, intent, result, RequestCode);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                    }
                });
                AdCount = 0;
            }else{
                LoadInterstitialAd();
                StartActivity(activity, intent, result, RequestCode);
            }
        }else{
            AdCount++;
            StartActivity(activity, intent, result, RequestCode);
        }
    }

    // result == true starts the activity for a result with RequestCode
    private static void StartActivity(final AppCompatActivity activity, final Intent intent, final boolean result, final int RequestCode) {
        if(result == false)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent,RequestCode);
    }

    /**
     * Calling the fragment's startActivityForResult sends the result back to the fragment rather
     * than to its host activity.
     */
    private static void StartActivity(final Fragment fragment, final Intent intent, final boolean result, final int RequestCode) {
        if(result == false)
            fragment.startActivity(intent);
        else
            fragment.startActivityForResult(intent,RequestCode);

    }
}
