/*
 * Layout modes an activity can store and report through its activity-mode accessors.
 */
package com.lanvitro.android.ui.activity;

public enum ActivityMode {
	SINGLE_PANEL,
	MULTI_PANEL
}
