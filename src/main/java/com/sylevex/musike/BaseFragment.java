/*
 * Supplies subclasses with a view inflated from getLayoutId and a hook for player notifications.
 * When getObserverIds returns ids, the one delegate is added under each id in onCreateView and
 * removed under each id in onDestroyView. Notifications therefore arrive only while a view exists,
 * and each one is forwarded to onReceivedPlayerNotification. The default getObserverIds returns
 * null, which registers nothing.
 */
package com.sylevex.musike;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sylevex.musike.utils.PlayerNotificationManager;

/**
 * Base fragment that inflates the layout from getLayoutId and registers for player notifications
 * while its view exists, as BaseDialogFragment does.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.addObserver(playerNotificationCenterDelegate, id);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removal must use the same ids as registration.
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.removeObserver(playerNotificationCenterDelegate, id);
            }
        }
        super.onDestroyView();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected int[] getObserverIds() {
        return null;
    }

    /**
     * Receives each notification's id and arguments as the delegate passes them; the default
     * ignores them.
     */
    protected void onReceivedPlayerNotification(int id, Object... args) {

    }

    /**
     * A single delegate per fragment, created with it, so addObserver and removeObserver are given
     * the same object and removal can match the registration.
     */
    private PlayerNotificationManager.PlayerNotificationCenterDelegate playerNotificationCenterDelegate
            = new PlayerNotificationManager.PlayerNotificationCenterDelegate() {
        @Override
        public void onReceivedPlayerNotification(int id, Object... args) {
            BaseFragment.this.onReceivedPlayerNotification(id, args);
        }
    };
}
