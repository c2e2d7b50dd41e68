package com.sylevex.musike.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.sylevex.musike.utils.PlayerNotificationManager;

/**
 * Base screen that registers for player notifications from onCreate to onDestroy, as
 * BaseDialogFragment does for its view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.addObserver(playerNotificationCenterDelegate, id);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removal must use the same ids as registration.
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.removeObserver(playerNotificationCenterDelegate, id);
            }
        }
        super.onDestroy();
    }

    /**
     * Subclasses return the notification ids to observe; null means none.
     */
    protected int[] getObserverIds() {
        return null;
    }

    protected void onReceivedPlayerNotification(int id, Object... args) {

    }

    private PlayerNotificationManager.PlayerNotificationCenterDelegate playerNotificationCenterDelegate
            = new PlayerNotificationManager.PlayerNotificationCenterDelegate() {
        @Override
        public void onReceivedPlayerNotification(int id, Object... args) {
            BaseActivity.this.onReceivedPlayerNotification(id, args);
        }
    };
}
