// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// AdListener: the ad events; all do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
