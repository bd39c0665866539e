// Stand-in for the in-app billing helper of Google Play's billing sample, which is not served here
// and is not rebuilt: the owned purchases and SKU details (Inventory) the stand-in IabHelper
// reports. Unpaid, it holds no purchase.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
