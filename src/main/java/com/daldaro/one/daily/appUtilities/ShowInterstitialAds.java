/*
 * Manages one interstitial ad through a shared singleton. loadInterstitialAds creates and requests
 * the ad once unless the user has a subscription. showInterstitial shows it at most once per reset
 * and tells the caller whether to navigate itself. Closing the ad starts DailyActivity from the
 * last activity passed to showInterstitial. resetAdInfo drops the ad and the count, so the next
 * load builds a fresh one.
 */
package com.daldaro.one.daily.appUtilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.daldaro.one.daily.MyApplication;
import com.daldaro.one.daily.activity.DailyActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ShowInterstitialAds {
    /**
     * Holds the last Activity passed to showInterstitial, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak")
    private static ShowInterstitialAds ourInstance;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Maximum shows between resets; with 1, only the first show after a load happens.
     */
    private final static int mWhenToShowInterstitialAd = 1;
    private MyApplication myApplication;
    private InterstitialAd mInterstitialAd = null;
    private int noOfClickCount = 0;
    private Activity activity;

    private ShowInterstitialAds() {
    }

    public static ShowInterstitialAds getInstance() {
        if (ourInstance == null) {
            ourInstance = new ShowInterstitialAds();

        }
        return ourInstance;
    }

    /**
     * Returns false when the ad will be shown, so the caller should not navigate because
     * onAdClosed does it. Returns true when subscribed or when no ad can be shown, so the caller
     * proceeds on its own.
     */
    public boolean showInterstitial(Activity context) {
        activity = context;
        myApplication = MyApplication.getInstance();

        if (MyApplication.getInstance().isSubscriptionDone()) {
            return true;
        }

        Log.d(TAG, "noOfClickCount: " + noOfClickCount);
        if (noOfClickCount < mWhenToShowInterstitialAd && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                    // Incremented on the UI thread after show, so later calls see the limit as
                    // reached.
                    noOfClickCount += 1;
                }
            });
            return false;
        } else {
            return true;
        }

    }

    public void loadInterstitialAds() {
        myApplication = MyApplication.getInstance();

        //check subscription is done or not
        if (myApplication.isSubscriptionDone()) {
            return;
        }

        //check interstitial ads is already loaded or not.
        if (mInterstitialAd != null) {
            // An existing ad object, loaded or not, blocks a new request until resetAdInfo clears
            // it.
            return;
        }

        Log.d(TAG, "loadInterstitialAds() called");
        mInterstitialAd = new InterstitialAd(myApplication);

        String interstitialAddId = "";
        // Uses the configured ad unit id when it is non-empty, otherwise the fixed fallback id.
        if (myApplication.getInterstitialAdsId().length() > 0) {
            interstitialAddId = myApplication.getInterstitialAdsId();
        } else {
            interstitialAddId = "ca-app-pub-3940256099942544/1033173712";
        }

        mInterstitialAd.setAdUnitId(interstitialAddId);

        String max_ad_content_rating_pg = "PG";
        Bundle extras = new Bundle();
        // Caps served ads at the "PG" maximum content rating through the network extras bundle.
        extras.putString("max_ad_content_rating", max_ad_content_rating_pg);

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        mInterstitialAd.loadAd(adRequest);
        // The listener is attached after loadAd; every callback except onAdClosed only logs.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads", "onAdFailedToLoad");
            }


            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.i("Ads", "onAdOpened");
            }


            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                Intent intent2 = new Intent(activity, DailyActivity.class);
                // Clears activities above an existing DailyActivity, starting from the activity
                // stored by the most recent showInterstitial call.
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent2);
            }
        });
    }

    public void resetAdInfo(){
        mInterstitialAd = null;
        noOfClickCount = 0;
    }
}
