// Stand-in for the Facebook SDK 3 request methods (see README, Stand-ins).
package com.facebook;

/**
 * Stand-in for the Facebook SDK 3 request methods (see Session).
 */
public enum HttpMethod {
	GET, POST, DELETE
}
