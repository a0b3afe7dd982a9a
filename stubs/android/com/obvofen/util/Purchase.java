// Stand-in for the billing helper's purchase record (see README, Stand-ins).
package com.obvofen.util;

/**
 * Stand-in for the billing helper's purchase record (see IabHelper).
 */
public class Purchase {
}
