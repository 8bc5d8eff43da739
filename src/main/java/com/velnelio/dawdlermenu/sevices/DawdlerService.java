package com.velnelio.dawdlermenu.sevices;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.velnelio.dawdlermenu.MyApplication;
import com.velnelio.dawdlermenu.activity.MainActivity;
import com.velnelio.dawdlermenu.activity.PopActivity;
import com.velnelio.dawdlermenu.ads.Prefs;
import com.velnelio.dawdlermenu.d.AppUtils;
import com.jbx.AppConnect;

import java.util.List;

/**
 * Reposts itself every 20 s. The second tick (40 s) needs a network and initializes the pop ad.
 * The third tick (60 s) shows the pop or defers it, and then the service stops.
 */
public class DawdlerService extends Service implements Runnable {
    private Handler handler = null;
    
    // the delay between two runs
    private final int checkIntervalMs = 20000;
    
    private int tickCount = 0;
    
    private boolean stopRequested = false;
    
    //true when the pop is off or was already shown today
    public static boolean shouldSkipPop(final Context context) {
        boolean ret = true;
        
        boolean popEnabled = Prefs.getBoolean(context, "a3", false);
        if (popEnabled) {
            String lastDate = Prefs.getString(context, "c2", "");
            String nowDate = AppUtils.getCurrentDate();
            
            // The pop may show only if the date stored under c2 is not today's date.
            if (nowDate.compareTo(lastDate) != 0) {
                ret = false;
            }
        }
        
        return ret;
    }

    /**
     * Defaults to true when the running task cannot be read, so a failure counts as foreground.
     */
    public boolean isAppForeground() {
        boolean ret = true;

        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            ComponentName componentInfo = taskInfo.get(0).topActivity;
            ret = getPackageName().compareTo(componentInfo.getPackageName()) == 0;
        } catch (Exception e) {
        }

        return ret;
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
        // Decided once at creation; when set, the first tick stops the service.
        stopRequested = shouldSkipPop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void run() {
        tickCount++;

        if (stopRequested) {
            stopSelf();
        } else {
            if (tickCount == 2) {
                if(!AppUtils.isNetworkAvailable(this)) {
                    stopSelf();
                    return;
                }
                
                Context context = MyApplication.getContext();
                AppConnect.getInstance(context).initPopAd(context);
            } else if (tickCount == 3) {
                final boolean canShowPop =
                        (MyApplication.getActivityStarted() && isAppForeground());
                if (canShowPop) {
                    // show now
                    Context context = MyApplication.getContext();
                    // Storing today's date first makes shouldSkipPop block any further pop today.
                    Prefs.putString(context, "c2",
                            AppUtils.getCurrentDate());

                    Intent intent = new Intent(context, PopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // When the app is not in front, the pop is left to MainActivity instead of
                    // being started over another app.
                    MainActivity.setPopPending(true);
                }
                
                stopSelf();
                return;
            }
            
            // Reached only on ticks that did not stop the service.
            if (handler != null) {
                handler.postDelayed(this, checkIntervalMs);
            }
        }
    }
}
