// Stand-in for the Facebook SDK 3 session states (see README, Stand-ins).
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 session states (see Session).
 */
public enum SessionState {
	CREATED, OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
