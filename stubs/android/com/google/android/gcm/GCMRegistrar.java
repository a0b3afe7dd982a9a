// Stand-in for the GCM client library's registrar (see README, Stand-ins).
package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's registrar (see GCMBaseIntentService): the registration id
 * is empty until a registration result has reached the app's GCMIntentService.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String registrationId) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, registrationId).commit();
	}
}
