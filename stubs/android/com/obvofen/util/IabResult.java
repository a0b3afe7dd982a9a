// Stand-in for the billing helper's result (see README, Stand-ins).
package com.obvofen.util;

/**
 * Stand-in for the billing helper's result (see IabHelper): a response code, 0 for success.
 */
public class IabResult {
	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
