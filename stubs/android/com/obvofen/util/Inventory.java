// Stand-in for the billing helper's inventory (see README, Stand-ins).
package com.obvofen.util;

/**
 * Stand-in for the billing helper's inventory (see IabHelper): the unreachable store owns no
 * purchase.
 */
public class Inventory {
	public boolean hasPurchase(String sku) {
		return false;
	}
}
