// Stand-in for the app-store billing helper (see README, Stand-ins).
package com.obvofen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app-store billing helper (in-app billing), a store that can't be reached
 * here. Setup succeeds and the inventory holds no purchase. Each purchase is answered by sStore,
 * which refuses every one, so premium sets stay locked.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/**
	 * Answers a purchase of one product.
	 */
	public interface Store {
		IabResult purchase(String sku);
	}

	public static Store sStore = new Store() {
		public IabResult purchase(String sku) {
			return new IabResult(BILLING_RESPONSE_RESULT_ERROR);
		}
	};

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result = sStore.purchase(sku);
		listener.onIabPurchaseFinished(result, result.isSuccess() ? new Purchase() : null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
