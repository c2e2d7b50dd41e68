/*
 * Sets up the app-wide services when the process starts: the mobile ads SDK, Firebase Analytics
 * and OneSignal push notifications. Opened notifications that carry a "contentId" value are routed
 * to MainActivity. The analytics instance sits in a static field, so getFirebaseAnalytics returns
 * null until onCreate has run.
 */
package com.sylevex.musike;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.sylevex.musike.Activity.MainActivity;

import org.json.JSONObject;

public class MusicApplication extends Application {

    private static FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this,getString(R.string.AdmobId));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Log.d("Special","Special6");
        OneSignal.startInit(this).inFocusDisplaying( OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Walks the running tasks and compares the class's canonical name, ignoring case, with each
     * task's base activity. An activity therefore only counts when it is at the root of a task.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;
        }

        return false;
    }


    public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {

            JSONObject data = result.notification.payload.additionalData;

            Log.d("noticheck","Noti Opened");

            if (data != null) {
                Log.d("noticheck","Data not null");
                // optString with a null fallback returns null when the key is missing, so no
                // activity is started for notifications without a content id.
                String id = data.optString("contentId", null);
                if (id != null) {
                    Log.d("noticheck","Content Id Found");
                    Intent intent = new Intent(MusicApplication.this.getApplicationContext(), MainActivity.class);
                    intent.putExtra("contentId",id);
                    // NEW_TASK is required because startActivity is called on the Application
                    // rather than an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }

        }

    }
}
