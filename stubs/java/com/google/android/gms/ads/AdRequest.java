// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// AdRequest and its Builder: only hold what the code puts in.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    private final Map<Class<?>, Bundle> mNetworkExtras;

    private AdRequest(Builder builder) {
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();

        public Builder() {
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mNetworkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
