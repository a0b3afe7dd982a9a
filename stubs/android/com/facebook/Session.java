// Stand-in for the Facebook SDK 3 session (see README, Stand-ins).
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3 session (a sign-in service that can't be had here). A session
 * never opens: it holds no token and no permissions, and asking to open one or to widen it does
 * nothing.
 */
public class Session {
	private static Session sActiveSession = null;

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public boolean isOpened() {
		return false;
	}

	public String getAccessToken() {
		return null;
	}

	public List<String> getPermissions() {
		return Collections.emptyList();
	}

	public void closeAndClearTokenInformation() {
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public void openForPublish(OpenRequest request) {
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			return this;
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}
	}
}
