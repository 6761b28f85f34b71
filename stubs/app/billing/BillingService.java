// Stand-in for the store's billing service (no store is reachable here). It answers unpaid: a
// purchase is never completed. Only a test's own call to setPurchasedForTest makes it answer paid.
package billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final Set<String> purchased = new HashSet<String>();

	private BillingService() {
	}

	public static boolean isPurchased(Context context, String sku) {
		return purchased.contains(sku);
	}

	/** Asks the store to buy sku; the answer is always that billing is unavailable. */
	public static int purchase(Context context, String sku) {
		return RESULT_BILLING_UNAVAILABLE;
	}

	public static void setPurchasedForTest(String sku, boolean paid) {
		if (paid) purchased.add(sku);
		else purchased.remove(sku);
	}
}
