/*
 * Reads the active network from the system connectivity service through the application instance,
 * so the application's onCreate must have run before this is called; having no active network
 * counts as disconnected.
 */
package com.dorvanex.intadownload.intadownload3_app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class intadownload3_ConnectivityReceiver {

    // true when the device has a connected network
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) intadownload3_MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
