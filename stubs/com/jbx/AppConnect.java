/*
 * Stand-in for the ad SDK's AppConnect (com.jbx), which is not to be had here. It shows no ads and
 * calls no server: each call that would show an SDK page starts the activity that the app named
 * with setAdViewClassName and tells it the page, and getConfig_Sync reads the online parameter from
 * the Java system property of the same name.
 */
package com.jbx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AppConnect {
    public static final String EXTRA_PAGE = "com.jbx.page";

    private static AppConnect instance = null;

    private final Context context;
    private String appId = null;
    private String appPid = null;
    private String adViewClassName = null;
    private boolean popAdReady = false;

    private AppConnect(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect(context);
        }
        return instance;
    }

    public static AppConnect getInstance(String appId, String appPid, Context context) {
        AppConnect connect = getInstance(context);
        connect.appId = appId;
        connect.appPid = appPid;
        return connect;
    }

    public void setAdViewClassName(String className) {
        adViewClassName = className;
    }

    public String getConfig_Sync(String key) {
        return System.getProperty(key);
    }

    public void showAppOffers(Context ctx) {
        showPage(ctx, "offers");
    }

    public void showGameOffers(Context ctx) {
        showPage(ctx, "games");
    }

    public void showMore(Context ctx) {
        showPage(ctx, "more");
    }

    public void showFeedback() {
        showPage(context, "feedback");
    }

    public void checkUpdate(Context ctx) {
        showPage(ctx, "update");
    }

    public void initPopAd(Context ctx) {
        popAdReady = true;
    }

    public void showPopAd(Context ctx, int theme) {
        showPage(ctx, "pop");
    }

    /** Ends the session; the JVM also calls this on instances it collects, which are never current. */
    @Override
    public void finalize() {
        if (instance == this) {
            instance = null;
        }
    }

    private void showPage(Context ctx, String page) {
        if (adViewClassName == null) {
            return;
        }
        Intent intent = new Intent().setClassName(ctx, adViewClassName).putExtra(EXTRA_PAGE, page);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
