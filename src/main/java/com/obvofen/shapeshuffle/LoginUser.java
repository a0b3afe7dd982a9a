/*
 * Represents the signed-in user and keeps the user id, access token, display name and GCM
 * registration id in private SharedPreferences, while a static field holds the Facebook session.
 * getInstance captures the active Facebook session and builds a user from the stored id.
 * logIntoShapeShuffle sends an authLogin request to SsWebservice, and its nested receiver stores
 * the JSON reply through initShapeShuffleUser before passing the result on. loadOpponents sends a
 * userOpponents request with the stored access token, and logout closes the Facebook session and
 * wipes the preferences.
 */
package com.obvofen.shapeshuffle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginUser extends SsUser {

	public static String USER_PREFERENCES = "com.obvofen.shapeshuffle.USER_PREFEENCES";
	private static String ACCESS_TOKEN = "ssAccessToken";
	private static String USER_ID = "ssUserId";
	private static String DISPLAY_NAME = "ssUserDisplayName";
	private static String GCM_REGISTRATION_ID = "gcmRegistrationId";

	private SharedPreferences mPreferences = null;
	/**
	 * Static, so all instances share it: getInstance sets it, logout clears it, and the Facebook
	 * getters report the session as of the last getInstance call.
	 */
	private static Session sFacebookSession = null;
	private static String TAG = "LoginUser";

	public static LoginUser getInstance(Context context) {
		sFacebookSession = Session.getActiveSession();
		SharedPreferences preferences = context.getSharedPreferences(
				USER_PREFERENCES, Context.MODE_PRIVATE);
		// With no stored id the user gets 0, which logIntoShapeShuffle treats as not yet logged
		// in.
		return new LoginUser(preferences.getInt(USER_ID, 0), preferences);
	}

	private LoginUser(Integer id, SharedPreferences preferences) {
		super(id);
		mPreferences = preferences;
	}

	public void logout(Context context) {
		Session session = Session.getActiveSession();
		session.closeAndClearTokenInformation();

		SharedPreferences preferences = context.getSharedPreferences(
				USER_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Removes every key, including the GCM registration id, so the next login cannot be
		// skipped on registration grounds.
		edit.clear();
		edit.commit();

		sFacebookSession = null;
	}

	/**
	 * Expects an object with a top-level accessToken and a user object that holds id and
	 * displayName. A missing key throws before commit, so nothing is written, and the exception is
	 * only logged.
	 */
	public void initShapeShuffleUser(Context context, String result) {
		SharedPreferences preferences = context.getSharedPreferences(
				USER_PREFERENCES, Context.MODE_PRIVATE);
		try {

			// Get the response values
			JSONObject authLoginResponse = (JSONObject) new JSONTokener(result)
					.nextValue();
			JSONObject userInfo = authLoginResponse.getJSONObject("user");
			String accessToken = authLoginResponse.getString("accessToken");

			SharedPreferences.Editor edit = preferences.edit();
			
			Integer userId = userInfo.getInt("id");
			
			// Updates this instance too, so a later logIntoShapeShuffle call sees a valid id
			// without re-reading preferences.
			mId = userId;
			
			edit.putInt(USER_ID, userId);
			edit.putString(ACCESS_TOKEN, accessToken);
			edit.putString(DISPLAY_NAME, userInfo.getString("displayName"));
			edit.commit();
		} catch (JSONException e) {
			Log.i(TAG, "JSON Exception: " + e.getMessage());
		}
	}

	public boolean isLoggedIntoFacebook() {
		return (sFacebookSession != null && sFacebookSession.isOpened()) ? true
				: false;
	}

	/**
	 * Reads the persisted value rather than mId, so it returns 0 after logout or before any login.
	 */
	public int getUserId() {
		return mPreferences.getInt(USER_ID, 0);
	}

	public String getSsAccessToken() {
		return mPreferences.getString(ACCESS_TOKEN, null);
	}

	@Override
	public String getDisplayName() {
		return mPreferences.getString(DISPLAY_NAME, null);
	}

	public String getFacebookAccessToken() {
		String accessToken = null;
		if (sFacebookSession != null && sFacebookSession.isOpened()) {
			Log.i(TAG, "has session and it's open");
			accessToken = sFacebookSession.getAccessToken();
		}
		return accessToken;
	}

	public void setGcmRegistrationId(String id) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString(GCM_REGISTRATION_ID, id);
		edit.commit();
	}

	public String getGcmRegistrationId() {
		return mPreferences.getString(GCM_REGISTRATION_ID, null);
	}

	/**
	 * Sends a login request only when needed. The caller's receiver gets either the service's
	 * result or, when the request is skipped, the request params with code 200.
	 */
	public void logIntoShapeShuffle(final Activity activity,
			final ResultReceiver receiver) {

		String gcmRegId = GCMRegistrar.getRegistrationId(activity);
		String existingGcmRegId = getGcmRegistrationId();

		Bundle params = new Bundle();
		params.putString(".shapeshuffle.SERVICE_NAME", "authLogin");
		params.putString("facebookAccessToken", getFacebookAccessToken());
		params.putString("deviceOS", "android");
		if (gcmRegId != null) {
			params.putString("deviceToken", gcmRegId);
		}

		// Log in again when there is no user yet or the GCM registration id changed
		if (mId == null || mId <= 0 || (gcmRegId != null && gcmRegId.length() > 0 && (existingGcmRegId == null || !existingGcmRegId.equals(gcmRegId)))) {
			// Stored before the request is sent, so even a failed request means a later call with
			// the same id will not log in again on registration grounds.
			setGcmRegistrationId(gcmRegId);
			Intent serviceIntent = new Intent(activity, SsWebservice.class);

			serviceIntent.putExtra(".shapeshuffle.EXTRA_PARAMS", params);
			serviceIntent.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER",
					new ResultReceiver(new Handler()) {
						@Override
						protected void onReceiveResult(int resultCode,
								Bundle resultData) {
							// A null bundle is dropped, and the caller's receiver is then never
							// notified.
							if (resultData != null) {

								if (resultData
										.containsKey(".shapeshuffle.REST_RESULT")) {
									// Stores the user before forwarding, so the caller can read
									// the new token and id as soon as it is called.
									initShapeShuffleUser(activity,
											resultData.getString(".shapeshuffle.REST_RESULT"));
								}

								receiver.send(resultCode, resultData);
							}
						}
					});
			activity.startService(serviceIntent);
		} else {
			// Reached when the stored id is positive and the registration id is empty or
			// unchanged, for example id 42 with equal stored and current ids; no service call is
			// made.
			receiver.send(200, params);
		}
	}

	/**
	 * Forwards the caller's receiver as it is, so the reply is not parsed or stored here.
	 */
	public void loadOpponents(final Activity activity,
			final ResultReceiver receiver) {
		Log.d(TAG, "attempting to load opponents");
		Intent serviceIntent = new Intent(activity, SsWebservice.class);

		Bundle params = new Bundle();
		params.putString(".shapeshuffle.SERVICE_NAME",
				"userOpponents");
		params.putString("accessToken", getSsAccessToken());
		
		serviceIntent.putExtra(".shapeshuffle.EXTRA_PARAMS", params);
		serviceIntent.putExtra(".shapeshuffle.EXTRA_RESULT_RECEIVER", receiver);

		activity.startService(serviceIntent);
	}
}
