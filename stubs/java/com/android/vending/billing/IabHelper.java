// Stand-in for the in-app billing helper of Google Play's billing sample (IabHelper), which is not
// served here and is not rebuilt. It answers unpaid: setup succeeds, no purchase is owned, the SKUs
// asked for carry the plain price PRICE, and a purchase flow ends without a purchase, as when the
// user backs out. Only a test's own call to setTestPurchase(String) makes it report a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** The price the stand-in gives every SKU whose details are asked for. */
    public static final String PRICE = "$4.99";

    // Set only by a test through setTestPurchase.
    private static String sNextPurchaseSku = null;
    private static String sOwnedSku = null;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /**
     * For tests only: the next purchase flow succeeds with a purchase of {@code sku}, and the
     * inventory owns {@code sku} from now on. {@code null} clears both (back to unpaid).
     */
    public static synchronized void setTestPurchase(String sku) {
        sNextPurchaseSku = sku;
        sOwnedSku = sku;
    }

    private static synchronized String takeNextPurchaseSku() {
        String sku = sNextPurchaseSku;
        sNextPurchaseSku = null;
        return sku;
    }

    private static synchronized String ownedSku() {
        return sOwnedSku;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) {
        if (listener == null) {
            return;
        }
        final Inventory inventory = new Inventory();
        String owned = ownedSku();
        if (owned != null) {
            inventory.addPurchase(new Purchase(owned));
        }
        if (querySkuDetails) {
            addSkuDetails(inventory, moreItemSkus);
            addSkuDetails(inventory, moreSubsSkus);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(
                        new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    private static void addSkuDetails(Inventory inventory, List<String> skus) {
        if (skus == null) {
            return;
        }
        for (String sku : skus) {
            if (sku != null) {
                inventory.addSkuDetails(new SkuDetails(sku, PRICE));
            }
        }
    }

    /**
     * Starts no purchase screen. The flow ends right after the call returns (posted to the main
     * thread, as the real result arrives later through onActivityResult): a failed result, user
     * cancelled, and no purchase, unless a test called setTestPurchase.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener,
                                               String extraData) {
        final String purchasedSku = takeNextPurchaseSku();
        if (listener == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasedSku != null) {
                    listener.onIabPurchaseFinished(
                            new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchasedSku));
                } else {
                    listener.onIabPurchaseFinished(
                            new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                }
            }
        });
    }

    /**
     * The stand-in starts no activity, so no activity result is its own: returns false and the
     * caller handles the result itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
    }
}
