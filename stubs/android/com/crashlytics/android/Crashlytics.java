// Stand-in for the Crashlytics crash-report service (see README, Stand-ins).
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the Crashlytics crash-report service, which can't be had here: starting it
 * reports nothing.
 */
public class Crashlytics {
	public static void start(Context context) {
	}
}
