/*
 * Base for dialog fragments that inflate the layout from getLayoutId, bind views with ButterKnife,
 * and can listen to PlayerNotificationManager. Subclasses list the ids they want in
 * getObserverIds. One shared delegate is registered for each of those ids in onCreateView and
 * removed in onDestroyView, and it forwards each notification to onReceivedPlayerNotification.
 * getObserverIds must return the same ids at both points, or some registrations are left behind.
 */
package com.sylevex.musike;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sylevex.musike.utils.PlayerNotificationManager;

public abstract class BaseDialogFragment extends DialogFragment {

    private Unbinder mUnbinder;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view;
        try {
            view = inflater.inflate(getLayoutId(), container, false);
            mUnbinder = ButterKnife.bind(BaseDialogFragment.this, view);
        } finally {
            if (getObserverIds() != null) {
                for (int id : getObserverIds()) {
                    PlayerNotificationManager.addObserver(playerNotificationCenterDelegate, id);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (getObserverIds() != null) {
            for (int id : getObserverIds()) {
                PlayerNotificationManager.removeObserver(playerNotificationCenterDelegate, id);
            }
        }
        // Releases the ButterKnife bindings before the base class tears down the view.
        mUnbinder.unbind();
        super.onDestroyView();
    }
    @LayoutRes
    protected abstract int getLayoutId();

    protected int[] getObserverIds() {
        return null;
    }

    protected void onReceivedPlayerNotification(int id, Object... args) {

    }


    private PlayerNotificationManager.PlayerNotificationCenterDelegate playerNotificationCenterDelegate
            = new PlayerNotificationManager.PlayerNotificationCenterDelegate() {
        @Override
        public void onReceivedPlayerNotification(int id, Object... args) {
            BaseDialogFragment.this.onReceivedPlayerNotification(id, args);
        }
    };
}
