// Stand-in for the Facebook SDK 3 app events logger (see README, Stand-ins).
package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 3 app events logger (see Session): activations are not reported
 * anywhere.
 */
public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}
}
