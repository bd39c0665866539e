/*
 * Keeps one process-wide billing helper and stores in MyApplication whether the Pro subscription
 * is owned and what it costs. setContext must come before initiateInAppPurchase, which disposes of
 * any earlier helper, starts setup and, when setup succeeds, queries the inventory with SKU
 * details. Each asynchronous callback first checks that mHelper is still the helper that started
 * it, so results from a disposed or replaced helper are dropped. MainActivity hands
 * mPurchaseFinishedListener to the purchase flow; a Pro purchase sets the subscription flag and
 * notifies the callback registered in MyApplication. Every failure is only logged.
 */
package com.daldaro.one.daily.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;
import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.listener.InAppPurchaseCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The Go Pro purchase: sets up the billing helper, reads whether the Pro subscription is owned
 * and what it costs, and records a finished purchase.
 */
public class InAppPurchase {

    // The Pro membership (a subscription, bought through launchSubscriptionPurchaseFlow).
    public static final String SKU_INFINITE = "dailypedia_pro";

    // The app's licence key from the Play Console belongs here; it is not part of this source.
    private static final String BASE64_ENCODED_PUBLIC_KEY = "";

    /**
     * The static instance holds a Context, but setContext keeps the application context whenever
     * one is available rather than the activity it is given.
     */
    @SuppressLint("StaticFieldLeak")
    private static InAppPurchase ourInstance;

    private String TAG = this.getClass().getSimpleName();
    private Context mContext;

    // The billing helper; MainActivity disposes of it and sets it to null when it is destroyed.
    public IabHelper mHelper;

    private InAppPurchase() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized InAppPurchase getInstance() {
        if (ourInstance == null) {
            ourInstance = new InAppPurchase();
        }
        return ourInstance;
    }

    public void setContext(Context context) {
        // A null context is ignored and the earlier one is kept.
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    public void initiateInAppPurchase() {
        try {
            // Without a context nothing is set up and mHelper is left unchanged.
            if (mContext == null) {
                Log.e(TAG, "initiateInAppPurchase: no context set");
                return;
            }

            // The previous helper is disposed of before it is replaced; its pending callbacks then
            // fail the identity check and are ignored.
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }

            Log.d(TAG, "Creating IAB helper.");
            // Kept in a final local so the callbacks can compare it with mHelper.
            final IabHelper helper = new IabHelper(mContext, BASE64_ENCODED_PUBLIC_KEY);
            mHelper = helper;

            Log.d(TAG, "Starting setup.");
            helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    try {
                        Log.d(TAG, "Setup finished: " + result);

                        // A null result counts as a failure: the inventory is not queried, and the
                        // stored subscription state and price stay as they were.
                        if (result == null || !result.isSuccess()) {
                            Log.e(TAG, "Problem setting up in-app billing: " + result);
                            return;
                        }

                        // The helper was disposed of or replaced meanwhile.
                        if (mHelper != helper) {
                            return;
                        }

                        queryInventory(helper);
                    } catch (Exception e) {
                        Log.e(TAG, "onIabSetupFinished Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initiateInAppPurchase Exception: " + e);
            e.printStackTrace();
        }
    }

    private void queryInventory(final IabHelper helper) {
        try {
            Log.d(TAG, "Setup successful. Querying inventory.");
            List<String> subsSkus = new ArrayList<>();
            subsSkus.add(SKU_INFINITE);

            // Passing true asks for SKU details, so the price is available. No in-app items are
            // requested, and Pro is the only subscription.
            helper.queryInventoryAsync(true, null, subsSkus, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    try {
                        Log.d(TAG, "Query inventory finished: " + result);

                        if (mHelper != helper) {
                            return;
                        }

                        // A failed query leaves the stored subscription flag and price untouched.
                        if (result == null || result.isFailure() || inventory == null) {
                            Log.e(TAG, "Failed to query inventory: " + result);
                            return;
                        }

                        MyApplication myApplication = MyApplication.getInstance();

                        Purchase proPurchase = inventory.getPurchase(SKU_INFINITE);
                        // Owned means the inventory holds a purchase for the SKU. When it holds
                        // none, false is written, so each successful query overwrites the flag.
                        boolean isProOwned = proPurchase != null;
                        Log.d(TAG, "User " + (isProOwned ? "HAS" : "DOES NOT HAVE") + " the Pro subscription.");
                        myApplication.setSubscriptionDone(isProOwned);

                        SkuDetails skuDetails = inventory.getSkuDetails(SKU_INFINITE);
                        // A missing or empty price keeps the amount stored earlier.
                        if (skuDetails != null && skuDetails.getPrice() != null && skuDetails.getPrice().length() > 0) {
                            Log.d(TAG, "Price of " + SKU_INFINITE + ": " + skuDetails.getPrice());
                            myApplication.setInAppPurchaseAmount(skuDetails.getPrice());
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "onQueryInventoryFinished Exception: " + e);
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "queryInventory Exception: " + e);
            e.printStackTrace();
        }
    }

    // Called when the purchase flow started by MainActivity ends.
    public IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when the purchase flow ends, including when it fails or the user cancels.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                // A failed or cancelled flow records nothing; the flag keeps its earlier value.
                if (result == null || result.isFailure()) {
                    Log.e(TAG, "Error purchasing: " + result);
                    return;
                }

                // A result without a purchase, or with a purchase of another SKU, does not set the
                // flag.
                if (purchase == null || !SKU_INFINITE.equals(purchase.getSku())) {
                    Log.e(TAG, "Purchase finished without the Pro subscription: " + purchase);
                    return;
                }

                Log.d(TAG, "Pro subscription purchased.");
                MyApplication myApplication = MyApplication.getInstance();
                myApplication.setSubscriptionDone(true);

                // If no callback is registered, only the flag is stored.
                InAppPurchaseCallBack inAppPurchaseCallBack = myApplication.getInAppPurchaseCallBack();
                if (inAppPurchaseCallBack != null) {
                    inAppPurchaseCallBack.InAppPurchaseCallBack();
                }
            } catch (Exception e) {
                Log.e(TAG, "onIabPurchaseFinished Exception: " + e);
                e.printStackTrace();
            }
        }
    };
}
