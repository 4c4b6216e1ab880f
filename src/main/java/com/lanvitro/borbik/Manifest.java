/*
 * Holds the app's custom permission names as string constants for code that checks or requests
 * them.
 */
package com.lanvitro.borbik;

public final class Manifest {
    public static final class permission {
        public static final String LICENSE_CHECK="com.lanvitro.borbik.permission.LICENSE_CHECK";
        public static final String MAPS_RECEIVE="com.lanvitro.borbik.permission.MAPS_RECEIVE";
    }
}
