package com.velnelio.dawdlermenu.sevices;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.velnelio.dawdlermenu.MyApplication;
import com.velnelio.dawdlermenu.R;
import com.velnelio.dawdlermenu.ads.AdManager;
import com.velnelio.dawdlermenu.ads.PromoEntry;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.net.ImageLoader;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.jbx.AppConnect;
import com.jbx.AppLog;

import java.util.List;

/**
 * Ticks every 45 s. Tick 1 decides between a message and an update, and a message wins. Tick 3
 * posts the message or initializes ads. Tick 5 finalizes and exits. Taps on its own notification
 * arrive through onStart.
 */
public class UpdateService extends Service implements Runnable {
    private Handler handler = null;
    private final int checkIntervalMs = 45000;
    private int tickCount = 0;
    
    private boolean hasUpdate = false;
    private boolean hasMessage = false;
    
    /**
     * True when no message was shown today (c5) and the first entry cached in a6 has a title not
     * yet in the seen list c4. A cached value of 20 characters or fewer counts as nothing cached.
     */
    public static boolean hasNewMessage(final Context context) {
        boolean ret = false;
        
        String lastDate = Prefs.getString(context, "c5", "");
        String nowDate = AppUtils.getCurrentDate();
        
        if (nowDate.compareTo(lastDate) == 0) {
            //today we already shown it
            return ret;
        }
        
        String cached = Prefs.getString(context, "a6", "");
        String seenList = Prefs.getString(context, "c4", "");
        
        if (cached != null && cached.length() > 20) {
            List<PromoEntry> entries = PromoEntry.parseEntries(context, cached);
            if (entries != null && entries.size() > 0) {
                PromoEntry e = entries.get(0);
                //filter the viewed message
                if (!("," + seenList).contains("," + e.title + ",")) {
                    ret = true;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Same rule as hasNewMessage, but only the title is parsed instead of building all entries.
     */
    public static boolean hasPendingUpdate(final Context context) {
        boolean ret = false;
        
        String lastDate = Prefs.getString(context, "c5", "");
        String nowDate = AppUtils.getCurrentDate();
        
        if (nowDate.compareTo(lastDate) == 0) {
            //today we already shown it
            return ret;
        }
        
        final String key = "a6";
        //filter the viewed update msg
        final String seenListKey = "c4";
        String cached = Prefs.getString(context, key, "");
        String seenList = Prefs.getString(context, seenListKey, "");
        
        if (cached != null && cached.length() > 20) {
            String title = PromoEntry.parseTitle(cached);
            if (title != null && title.length() > 0) {
                // Seen titles are matched whole in the list, where each one ends with a comma.
                if (!("," + seenList).contains("," + title + ",")) {
                    ret = true;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * True unless c1 holds today's date string.
     */
    public static boolean hasVersionChanged(final Context context) {
        String cv = Prefs.getString(context, "c1", "");
        String nv = AppUtils.getCurrentDate();
        
        if (nv.compareTo(cv) != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The title joins the seen list and today's date is stored before the notification is built,
     * so a failure below still keeps the message from repeating today.
     */
    private void postMessageNotification() {
        String cached = Prefs.getString(this, "a6", "");
        if (cached == null || cached.length() <= 20) {
            return;
        }
        
        List<PromoEntry> entries = PromoEntry.parseEntries(this, cached);
        if (entries == null || entries.size() <= 0) {
            return;
        }
        
        PromoEntry e = entries.get(0);
        
        final String seenListKey = "c4";
        //cache the seen list first
        String seenList = Prefs.getString(this, seenListKey, "");
        
        if (e.title != null && e.title.length() > 0) {
            seenList += e.title + ",";
            Prefs.putString(this, seenListKey, seenList);
        }
        
        //remember this date
        Prefs.putString(this, "c5", AppUtils.getCurrentDate());
        
        NotificationManager mgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final int icon = R.drawable.message;
        Notification n = new Notification(icon, e.iconUrl,
                System.currentTimeMillis());
        
        n.defaults = Notification.DEFAULT_SOUND |
                     Notification.DEFAULT_LIGHTS;
        n.flags |= Notification.FLAG_SHOW_LIGHTS;
        
        String title = e.iconUrl;
        String msg   = e.category;
        // e.title must parse as an integer. It serves as both the notification id and the
        // PendingIntent request code, so each message replaces only its own notification.
        int msgId    = Integer.valueOf(e.title);
        
        // A tap sends this service a type 1 intent carrying msgId, which onStart handles.
        Intent intent = new Intent(this, UpdateService.class);
        intent.putExtra("us_extra_key_type", 1);
        intent.putExtra("us_extra_key_msg_id", msgId);
        n.setLatestEventInfo(this, title, msg, 
                PendingIntent.getService(this, msgId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        
        // The image is used only for an http URL already present in the image cache; otherwise the
        // default icon stays.
        if (!PromoEntry.isNonHttpUrl(e.summary)) {
            Bitmap bmp = BitmapFactory.decodeFile(
                    ImageLoader.getCachePath(this, e.summary));
            
            if (bmp != null) {
                n.contentView.setImageViewBitmap(
                        android.R.id.icon, bmp);
            }
        }
        
        mgr.notify(msgId, n);
    }
    
    private void handleNotificationTap(final int notificationId) {
        // Ids of 0 or less, such as the -1 default for a missing extra, cancel nothing.
        if (notificationId > 0) {
            //cancel our notification
            NotificationManager mgr = 
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            mgr.cancel(notificationId);
        }
        
        String cached = Prefs.getString(this, "a6", "");
        if (cached == null || cached.length() <= 20) {
            return;
        }
        
        // The URL opened comes from the cached entry, not from the tapped notification.
        String pvUrl = PromoEntry.parseRating(cached);
        if (pvUrl != null && pvUrl.length() > 0) {
            openUrl(pvUrl);
        }
    }
    
    /**
     * Exits the process when no activity is running, so nothing after a call here runs in that
     * case.
     */
    private void stopAndExit() {
        stopSelf();
        if (!MyApplication.getActivityStarted()) {
            System.exit(0);
        }
    }
    
    /**
     * Ads are set up only while a network is available and no activity is running.
     */
    private void initAds() {
        if (AppUtils.isNetworkAvailable(this) && !MyApplication.getActivityStarted()) {
            AppLog.enableLogging(false);

            AppConnect.getInstance(AdManager.getAppId(this),
                    AdManager.getAppPid(this), this);
            AdManager.init(this);
        }
    }
    
    public void openUrl(String url) {
        if (url == null || url.length() <= 0) {
            return;
        }
        
        // Failures such as no app handling the URL are swallowed.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.handler = new Handler();
        handler.postDelayed(this, checkIntervalMs);
        
        tickCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        // A restarted service may receive a null intent, which is ignored.
        if (intent == null) {
            return;
        }
        
        int type = intent.getIntExtra("us_extra_key_type", -1);
        int msgId = intent.getIntExtra("us_extra_key_msg_id", -1);
        
        switch (type) {
            //notification was tapped
            case 1: {
                handleNotificationTap(msgId);
                stopAndExit();
                break;
            }
        }
    }

    @Override
    public void run() {
        tickCount++;

        // Decided once; later ticks reuse hasUpdate and hasMessage.
        if (tickCount == 1) {
            hasUpdate = hasVersionChanged(this);
            boolean checkMsg = AdManager.isSecondaryEnabled(this);
            
            if (checkMsg) {
                hasMessage = hasNewMessage(this);
            }
            
            if (hasMessage) {
                //cancel update now
                hasUpdate = false;
            }
        }

        // With nothing to do, the service stops at the first tick and exits the process when no
        // activity is running.
        if (!hasUpdate && !hasMessage) {
            stopSelf();
            if (!MyApplication.getActivityStarted()) {
                System.exit(0);
            }
        } else {
            if (tickCount == 3) {
                if (hasMessage) {
                    //first of all, show message
                    postMessageNotification();
                    stopAndExit();
                    return;
                }
                
                if (hasUpdate) {
                    initAds();
                }
            } else if (tickCount == 5) {
                if (hasUpdate && !MyApplication.getActivityStarted()) {
                    AppConnect.getInstance(this).finalize();
                }
                
                stopAndExit();
                return;
            }
            
            // Ticks 2 and 4 only repost, so tick 3 falls at 135 s and tick 5 at 225 s.
            if (handler != null) {
                handler.postDelayed(this, checkIntervalMs);
            }
        }
    }
}
