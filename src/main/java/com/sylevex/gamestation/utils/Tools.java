/*
 * Reports whether any network the device knows about is currently connected. On API 21 and later
 * it walks every Network and looks up its NetworkInfo; on older releases it walks the
 * getAllNetworkInfo array. The first CONNECTED entry returns true, and false is returned when none
 * is found.
 */
package com.sylevex.gamestation.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

public class Tools {

    public static boolean isNetworkAvailable(@NonNull Activity context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            Network[] networks = connectivityManager.getAllNetworks();
            for(Network network : networks)
            {
                NetworkInfo  networkInfo = connectivityManager.getNetworkInfo(network);
                // A network can disappear between listing and lookup, in which case getNetworkInfo
                // returns null; such entries are skipped rather than treated as connected.
                if(networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED))return true;
            }
        }
        else
        {
            if(connectivityManager != null)
            {
                NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                if(allNetworkInfo != null) {
                    for (NetworkInfo info : allNetworkInfo) {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            Log.d("Network", "NETWORKNAME: " + info.getTypeName());
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

}
