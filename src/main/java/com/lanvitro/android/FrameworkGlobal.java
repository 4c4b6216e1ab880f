/*
 * Holds framework-wide flags; a static initializer sets each SUPPORTS_ flag once, when the class
 * loads, by comparing the running SDK level with one named version code.
 */
package com.lanvitro.android;

import android.os.Build;

/**
 * Global definitions used throughout the framework.
 */
public class FrameworkGlobal {

    public static final boolean DEBUG = false;

    public static final boolean DEVELOPER_MODE = false;

    // Platform capability flags, derived from the running SDK level.
    public static boolean SUPPORTS_GINGERBREAD = false;
    public static boolean SUPPORTS_HONEYCOMB = false;
    public static boolean SUPPORTS_FROYO = false;
    public static boolean SUPPORTS_ECLAIR = false;

    static {
        // Each check is "at least", so a Honeycomb device also reports Gingerbread, Froyo and
        // Eclair support.
        SUPPORTS_GINGERBREAD = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD);
        SUPPORTS_HONEYCOMB = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
        SUPPORTS_FROYO = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO);
        SUPPORTS_ECLAIR = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR);
    }

}
