// Stand-in for the app store's billing service: there is no store here, so every purchase answers
// unpaid. Only a test's own call to setPaidForTest makes it answer paid.
package com.android.vending.billing;

import android.app.Activity;

public final class Billing {
	public interface PurchaseListener {
		void onPurchaseFinished(String sku, boolean paid);
	}

	private static boolean paid;

	private Billing() {
	}

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static void purchase(Activity activity, String sku, PurchaseListener listener) {
		listener.onPurchaseFinished(sku, paid);
	}
}
