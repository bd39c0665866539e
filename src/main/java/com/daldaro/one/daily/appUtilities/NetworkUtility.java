/*
 * Reports whether a usable connection exists. A connected mobile network returns true at once. On
 * connected Wi-Fi with Lollipop or later, the first connected network's validated capability
 * decides. Otherwise the answer is whether the active network is connected or connecting.
 */
package com.daldaro.one.daily.appUtilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtility {
    private static final NetworkUtility ourInstance = new NetworkUtility();

    private String TAG = this.getClass().getSimpleName();

    private NetworkUtility() {
    }

    public static NetworkUtility getInstance() {
        return ourInstance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Computed first but used only as the final fallback.
        boolean isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mobile != null && mobile.isConnected()) {
            return true;
        }

        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi != null && wifi.isConnected()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Network[] networks = connectivityManager.getAllNetworks();
                // Returns the result for the first connected network in getAllNetworks order,
                // which need not be the Wi-Fi one; later networks are not examined, and if none is
                // connected control falls through to isAvailable.
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

                    }
                }
            }
        }

        return isAvailable;
    }
}
