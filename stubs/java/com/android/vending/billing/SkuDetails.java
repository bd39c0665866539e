// Stand-in for the in-app billing helper of Google Play's billing sample, which is not served here
// and is not rebuilt: a SKU's details (SkuDetails), with the plain price the stand-in IabHelper
// holds.
package com.android.vending.billing;

public class SkuDetails {

    private final String mSku;
    private final String mPrice;

    /**
     * The price is passed in here; the sample's SkuDetails parses it from JSON.
     */
    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "SkuDetails(stand-in): sku=" + mSku + ", price=" + mPrice;
    }
}
