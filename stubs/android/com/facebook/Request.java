// Stand-in for a Facebook SDK 3 Graph request (see README, Stand-ins).
package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for a Facebook SDK 3 Graph request (see Session). Without an open session nothing is
 * posted: the callback gets a response carrying an error.
 */
public class Request {
	private final Session mSession;
	private final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mCallback = callback;
	}

	public void executeAsync() {
		if (mCallback != null && (mSession == null || !mSession.isOpened())) {
			mCallback.onCompleted(new Response(new FacebookRequestError("No open session")));
		}
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
