// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// AdView: an empty banner view; loadAd reports onAdFailedToLoad (no fill) to its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private String mAdUnitId;
    private AdSize mAdSize;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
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
                if (!mDestroyed && listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdListener = null;
    }
}
