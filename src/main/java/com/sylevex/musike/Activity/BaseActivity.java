package com.sylevex.musike.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.sylevex.musike.EqualizerHelper;
import com.sylevex.musike.NowPlayingHelper;
import com.sylevex.musike.PlayListHelper;
import com.sylevex.musike.StorageUtil;
import com.sylevex.musike.utils.PlayerNotificationManager;

/**
 * Base screen that registers for player notifications from onCreate to onDestroy, as
 * BaseDialogFragment does for its view, saves the player's state when it stops, and lets go of
 * its now-playing sheet when it is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside the subclass's super.onCreate call, so getObserverIds must not depend
        // on anything the subclass sets after that call. It must also return the same ids again in
        // onDestroy.
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.addObserver(playerNotificationCenterDelegate, id);
            }
        }
    }

    /**
     * Saves the queue, its position, favourites, recents and the equalizer settings whenever the
     * app is left from any screen.
     */
    @Override
    protected void onStop() {
        // Runs on every stop, including when another screen of the app covers this one. All of
        // this state is written again each time.
        StorageUtil storageUtil = new StorageUtil(getApplicationContext());
        storageUtil.saveQueue(NowPlayingHelper.getQueue());
        storageUtil.saveAudioIndex(NowPlayingHelper.getQueuePosition());
        storageUtil.saveFavs(PlayListHelper.getPlaylistFav());
        storageUtil.saveRecents(PlayListHelper.getPlaylistRecent());
        EqualizerHelper.saveEqualizerStates(getApplicationContext());
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Removal must use the same ids as registration.
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.removeObserver(playerNotificationCenterDelegate, id);
            }
        }
        // The service may play on; its updates must not reach this destroyed screen's sheet.
        NowPlayingHelper.clearCurrentView(this);
        super.onDestroy();
    }

    /**
     * Subclasses return the notification ids to observe; null means none.
     */
    protected int[] getObserverIds() {
        return null;
    }

    /**
     * Does nothing by default. Subclasses override it to react to the ids they returned from
     * getObserverIds.
     */
    protected void onReceivedPlayerNotification(int id, Object... args) {

    }

    /**
     * One delegate per screen, held in a field, so that removeObserver gets the same object
     * addObserver did. A fresh delegate would never be removed.
     */
    private PlayerNotificationManager.PlayerNotificationCenterDelegate playerNotificationCenterDelegate
            = new PlayerNotificationManager.PlayerNotificationCenterDelegate() {
        @Override
        public void onReceivedPlayerNotification(int id, Object... args) {
            BaseActivity.this.onReceivedPlayerNotification(id, args);
        }
    };
}
