package com.lanvitro.borbik.ui;

import android.annotation.TargetApi;

/**
 * Settings screen that HomeActivity opens on Honeycomb and later. It shows pref_general and
 * reports the analytics preference exactly as SettingsActivityCompat does, whose code runs
 * unchanged on these platforms.
 */
@TargetApi(11)
public class SettingsActivity extends SettingsActivityCompat {
}
