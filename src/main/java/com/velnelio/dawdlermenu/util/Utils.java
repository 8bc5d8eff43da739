package com.velnelio.dawdlermenu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The folder under the external storage root that holds the image cache.
     */
    public static String getStorageDir() {
        return "/dawdlermenu/";
    }

    /**
     * Every character of the URL other than a letter, digit or dot becomes '_'.
     */
    public static String toFileName(String url) {
        return url.replaceAll("[^A-Za-z0-9.]", "_");
    }
}
