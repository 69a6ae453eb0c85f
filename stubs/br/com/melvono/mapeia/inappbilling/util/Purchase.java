/* Stand-in for an in-app billing purchase (a billing service, not rebuilt): the item bought. */
package br.com.melvono.mapeia.inappbilling.util;

public class Purchase {

	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku;
	}
}
