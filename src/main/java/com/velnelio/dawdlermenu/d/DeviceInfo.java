package com.velnelio.dawdlermenu.d;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velnelio.dawdlermenu.R;

/**
 * Builds the query string describing this device.
 */
public class DeviceInfo {
    
    /**
     * Filled on the first call and returned unchanged afterwards, so later orientation or carrier
     * changes are not reflected.
     */
    private static String cachedInfo = null;
    
    public static String getDeviceInfo(Context c) {
        if (cachedInfo != null) {
            return cachedInfo;
        }
        
        String device_id = getDeviceId(c);
        String app_id = c.getString(R.string.my_app_id);
        String ve = AppUtils.getVersionName(c);
        
        String b = Build.BRAND;
        b = normalizeSpaces(b);
        if (TextUtils.isEmpty(b)) {
            b = Build.MANUFACTURER;
            b = normalizeSpaces(b);
        }
        
        String md = Build.MODEL;
        
        String ostr = "AND_" + Build.VERSION.SDK_INT;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        
        String sw = "";
        String sh = "";
        
        // Width and height are swapped in landscape, so sw carries the portrait width.
        if (c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sw = "" + metrics.heightPixels;
            sh = "" + metrics.widthPixels;
        } else {
            sw = "" + metrics.widthPixels;
            sh = "" + metrics.heightPixels;
        }

        String op = getCarrierCode(c);

        // The signature input is "appId-deviceId-brand". The result is null if the digest throws.
        String cr = computeSignature(app_id, device_id, b);
        
        String info = "ap=" + app_id + "&ve=" + ve + "&im=" + device_id
                + "&md=" + b + "&rh=" + md + "&cr=" + cr
                + "&pf=" + ostr + "&sh=" + device_id
                + "&sw=" + sw + "&sh=" + sh + "&op=" + op;
        
        // Spaces and plus signs in every field become underscores, so brand "A B+" becomes "A_B_".
        cachedInfo = normalizeSpaces(info);
        
        return cachedInfo;
    }
    
    private static String normalizeSpaces(String str) {
        String val = str;
        val = val.replaceAll(" ", "_");
        val = val.replaceAll("\\+", "_");
        
        return val;
    }
    
    private static String computeSignature(String appId, String imId, String b) {
        String checkString = "";
        String result = null;
        
        try {
            checkString += appId + "-";
            checkString += imId + "-";
            checkString += b;
            
            result = AppUtils.digest(checkString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    private static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String id = telephonyManager.getDeviceId();
        
        // Gives "" in place of a null or empty device id.
        if (TextUtils.isEmpty(id)) {
            id = "";
        }
        
        return id;
    }

    private static String getCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The operator is reduced to a one-character code; operators not listed give "".
        String carrier = tm.getNetworkOperator();
        
        if (carrier.equals("46000") || carrier.equals("46002")
                || carrier.equals("46007")) {
            //China Mobile
            carrier = "0";
        } else if (carrier.equals("46001") || carrier.equals("46006")) {
            //China Unicom
            carrier = "1";
        } else if (carrier.equals("46003") || carrier.equals("46005")) {
            //China Telecom
            carrier = "2";
        } else {
            carrier = "";
        }

        return carrier;
    }
}
