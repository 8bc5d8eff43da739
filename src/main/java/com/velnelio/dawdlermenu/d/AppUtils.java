/*
 * Static Android helpers: today's date as yyyy-MM-dd, the app's version name, network state,
 * opening a URL, a launcher shortcut, an MD5 hex digest, and resource ids looked up by name. The
 * only shared state is the static version, which stays null until loadVersion succeeds and then
 * holds today's date.
 */
package com.velnelio.dawdlermenu.d;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtils {

    /**
     * The version of the remote config: the day it was loaded, so it changes once a day.
     */
    private static String version = null;

    public static String getTodayDate() {
        // Uses the default locale and time zone, so the date changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String getCurrentDate() {
        return getTodayDate();
    }

    public static boolean loadVersion(Context context) {
        // A null context leaves version as it was and reports false; otherwise the context is not
        // used.
        if (context == null) {
            return false;
        }
        version = getCurrentDate();
        return true;
    }

    public static String getVersion() {
        return version;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both with no active network and with one that is not connected.
        return info != null && info.isConnected();
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Asks the launcher to put a home-screen shortcut to the activity with this name and icon.
     */
    public static void createShortcut(Context context, Class activity, String name, int iconRes) {
        Intent launch = new Intent(context, activity);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconRes));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        // Launchers that honour the duplicate extra skip a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    /**
     * The MD5 digest of the string's UTF-8 bytes, in lowercase hex.
     */
    public static String digest(String str) throws Exception {
        byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Each byte becomes exactly two hex digits, so 0x0a gives "0a" and -1 gives "ff";
            // MD5's 16 bytes make a 32-character string.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, name, "string");
    }

    private static int getResourceId(Context context, String name, String type) {
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // getIdentifier answers 0 for an unknown name, and that becomes -1, so an unknown drawable
        // name gives -1.
        return id == 0 ? -1 : id;
    }
}
