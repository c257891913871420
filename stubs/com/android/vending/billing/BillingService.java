/*
 * Stand-in for Google Play's billing service, which is not rebuilt here: it makes no purchase and
 * answers every request unpaid. Only a test's own call to setPaidForTest changes that.
 */
package com.android.vending.billing;

public final class BillingService {
	private static boolean s_Paid = false;

	/** Asks the store to buy a product; true only if it was paid for. */
	public static boolean requestPurchase(String productId) {
		return s_Paid;
	}

	public static void setPaidForTest(boolean paid) {
		s_Paid = paid;
	}
}
