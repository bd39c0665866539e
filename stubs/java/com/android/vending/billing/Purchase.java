// Stand-in for the in-app billing helper of Google Play's billing sample, which is not served here
// and is not rebuilt: a purchase (Purchase). The stand-in IabHelper makes one only after a test's
// call to IabHelper.setTestPurchase.
package com.android.vending.billing;

public class Purchase {

    private final String mSku;

    /**
     * Takes only a SKU, unlike the sample's Purchase, which is built from signed purchase JSON.
     */
    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase(stand-in): sku=" + mSku;
    }
}
