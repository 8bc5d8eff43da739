/*
 * Stand-in for the ad SDK's AppLog (com.jbx): it only keeps the logging switch.
 */
package com.jbx;

public class AppLog {
    private static boolean enabled = false;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
