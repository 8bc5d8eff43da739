package com.velnelio.dawdlermenu.sevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnelio.dawdlermenu.MyApplication;
import com.velnelio.dawdlermenu.ads.AdManager;

public class DawdlerReceiver extends BroadcastReceiver {

    /**
     * Starts the update service only while no activity is running and after enough days of use: 4
     * for known markets, 2 otherwise. When secondary is enabled, a pending message also qualifies,
     * even if c1 holds today's date.
     */
    private boolean shouldStartUpdateService(Context context) {
        boolean ret = false;
        
        if (!MyApplication.getActivityStarted()) {
            final int DAYS_TO_CHECK_UPDATE = 2;
            final int DAYS_TO_CHECK_UPDATE_KM = 4;
            int days = AdManager.isKnownMarket(context) 
                    ? DAYS_TO_CHECK_UPDATE_KM : DAYS_TO_CHECK_UPDATE;
            
            if (MyApplication.getUseDays() >= days) {
                boolean shouldCheck = false;
                if (AdManager.isSecondaryEnabled(context)) {
                    boolean hasChanged = UpdateService.hasVersionChanged(context);
                    if (hasChanged || UpdateService.hasPendingUpdate(context)) {
                        shouldCheck = true;
                    }
                } else {
                    shouldCheck = UpdateService.hasVersionChanged(context);
                }
                
                if (shouldCheck) {
                    ret = true;
                }
            }
        }

        return ret;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (shouldStartUpdateService(context)) {
            Intent serviceIntent = new Intent(context, UpdateService.class);
            context.startService(serviceIntent);
        }
    }
}
