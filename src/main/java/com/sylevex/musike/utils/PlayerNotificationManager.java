package com.sylevex.musike.utils;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Tells registered observers about player and playlist events. Delegates are called at once, on
 * the thread that posts, in the order they were added.
 */
public class PlayerNotificationManager {

    public static final int start = 1;
    public static final int pause = 2;
    public static final int stop = 3;
    public static final int resume = 4;
    public static final int completion = 5;
    public static final int error = 6;
    public static final int playlistItemsChanged = 7;

    /**
     * Lists are keyed by event id. Each keeps the order delegates were added, with no duplicates,
     * and holds them until they are removed.
     */
    private static final SparseArray<ArrayList<PlayerNotificationCenterDelegate>> observers = new SparseArray<>();

    private PlayerNotificationManager() {
    }

    public static void addObserver(PlayerNotificationCenterDelegate delegate, int id) {
        ArrayList<PlayerNotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        // Adding the same delegate twice for one id is ignored, so it is called once per post.
        if (!list.contains(delegate)) {
            list.add(delegate);
        }
    }

    public static void removeObserver(PlayerNotificationCenterDelegate delegate, int id) {
        ArrayList<PlayerNotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            // Removing a delegate that was never added does nothing.
            list.remove(delegate);
        }
    }

    public static void postNotificationName(int id, Object... args) {
        ArrayList<PlayerNotificationCenterDelegate> list = observers.get(id);
        // An id with no observers is dropped silently.
        if (list == null) {
            return;
        }
        // A copy, so a delegate may add or remove observers while it is being called.
        for (PlayerNotificationCenterDelegate delegate : new ArrayList<>(list)) {
            delegate.onReceivedPlayerNotification(id, args);
        }
    }

    public interface PlayerNotificationCenterDelegate {
        void onReceivedPlayerNotification(int id, Object... args);
    }
}
