// Stand-in for a Facebook SDK 3 Graph response (see README, Stand-ins).
package com.facebook;

/**
 * Stand-in for a Facebook SDK 3 Graph response (see Session).
 */
public class Response {
	private final FacebookRequestError mError;

	Response(FacebookRequestError error) {
		mError = error;
	}

	public FacebookRequestError getError() {
		return mError;
	}
}
