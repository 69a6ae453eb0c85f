/* Stand-in for the in-app billing inventory (a billing service, not rebuilt): the items bought. */
package br.com.melvono.mapeia.inappbilling.util;

import java.util.Set;

public class Inventory {

	private final Set<String> mBoughtSkus;

	Inventory(Set<String> boughtSkus) {
		mBoughtSkus = boughtSkus;
	}

	public Purchase getPurchase(String sku) {
		return mBoughtSkus.contains(sku) ? new Purchase(sku) : null;
	}
}
