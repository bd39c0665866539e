// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// InterstitialAd: never loaded, so never shown; loadAd reports onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private AdListener mAdListener;
    private String mAdUnitId;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    // Reports, after the call returns (as the real load ends later), that no ad loaded.
    public void loadAd(AdRequest adRequest) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = mAdListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
