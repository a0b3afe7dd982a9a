/*
 * Receives Google Cloud Messaging callbacks for the sender ID given to the base service. Each of
 * the four callbacks only writes a debug log entry.
 */
package com.obvofen.shapeshuffle;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	static public String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService()
	{
		// The ID is read when the service is constructed, so changing the field afterwards does
		// not affect an existing instance.
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("gcmintentservice", "onError");
	}

	@Override
	protected void onMessage(Context context, Intent message) {
		Log.d("gcmintentservice", "onMessage");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("gcmintentservice", "onRegistered");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("gcmintentservice", "onUnregiesterd");
	}
}
