package com.velnelio.dawdlermenu.d;

public class VersionComparator {
    /**
     * Returns -1 for every pair of inputs.
     */
    public static int compareVersions(String versionA, String versionB) {
        return -1;
    }
}
