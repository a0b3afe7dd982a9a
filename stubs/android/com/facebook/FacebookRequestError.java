// Stand-in for a Facebook SDK 3 request error (see README, Stand-ins).
package com.facebook;

/**
 * Stand-in for a Facebook SDK 3 request error (see Session).
 */
public class FacebookRequestError {
	private final String mMessage;

	FacebookRequestError(String message) {
		mMessage = message;
	}

	@Override
	public String toString() {
		return "FacebookRequestError: " + mMessage;
	}
}
