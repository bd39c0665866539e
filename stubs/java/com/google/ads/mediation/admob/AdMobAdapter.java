// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// AdMobAdapter: only named as the key of AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
