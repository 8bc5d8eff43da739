package com.velnelio.dawdlermenu.d;

public class VersionComparator {
    /**
     * A debug log that is switched off: it writes nothing and returns -1 for every call.
     */
    public static int log(String tag, String message) {
        return -1;
    }
}
