// Stand-in for the Facebook SDK 3 Graph user (see README, Stand-ins).
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3 Graph user (see com.facebook.Session).
 */
public interface GraphUser {
	JSONObject getInnerJSONObject();
}
