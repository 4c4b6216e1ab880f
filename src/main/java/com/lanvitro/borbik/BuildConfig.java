package com.lanvitro.borbik;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
