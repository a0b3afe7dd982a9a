/*
 * Checks how LoginUser keeps the account from the server's login answer, and when it asks the
 * server to log in again. The first test reads the stored user back through getInstance. The
 * second shows that a stored user is answered at once with 200 and starts no service until the
 * device token in the GCM preferences changes; the new token then starts an authLogin web-service
 * request that carries it.
 */
package com.obvofen.shapeshuffle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUserTest {
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void storesTheAccountTheServerAnswers() {
		LoginUser user = LoginUser.getInstance(mActivity);
		user.initShapeShuffleUser(mActivity, "{\"accessToken\":\"abc\",\"user\":{\"id\":42,\"displayName\":\"Ann\"}}");
		LoginUser stored = LoginUser.getInstance(mActivity);
		assertEquals(42, stored.getUserId());
		assertEquals(42, (int) stored.getId());
		assertEquals("abc", stored.getSsAccessToken());
		assertEquals("Ann", stored.getDisplayName());

		// This answer has no user id, and the stored access token stays abc rather than becoming
		// xyz.
		stored.initShapeShuffleUser(mActivity, "{\"accessToken\":\"xyz\",\"user\":{\"displayName\":\"Bob\"}}");
		assertEquals("abc", LoginUser.getInstance(mActivity).getSsAccessToken());
	}

	@Test
	public void aStoredUserLogsInAgainOnlyForANewDeviceToken() {
		LoginUser.getInstance(mActivity).initShapeShuffleUser(mActivity,
				"{\"accessToken\":\"abc\",\"user\":{\"id\":42,\"displayName\":\"Ann\"}}");
		// A one-element array lets the anonymous receiver hand the code back; -1 marks that no
		// answer came.
		final int[] code = { -1 };
		// With a null handler, ResultReceiver.send calls onReceiveResult at once on the sending
		// thread, so code is set before logIntoShapeShuffle returns.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				code[0] = resultCode;
			}
		};
		LoginUser.getInstance(mActivity).logIntoShapeShuffle(mActivity, receiver);
		assertEquals(200, code[0]);
		// Nothing was started, because the stored user needed no new login.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// regId in the com.google.android.gcm preferences is the device token; changing it to
		// device-2 makes the next call log in again.
		mActivity.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "device-2").commit();
		LoginUser.getInstance(mActivity).logIntoShapeShuffle(mActivity, receiver);
		Bundle params = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
				.getBundleExtra(SsWebservice.EXTRA_PARAMS);
		assertEquals("authLogin", params.getString(SsWebservice.EXTRA_SERVICE_NAME));
		assertEquals("device-2", params.getString("deviceToken"));
	}
}
