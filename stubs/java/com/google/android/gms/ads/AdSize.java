// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. It loads no ad: every load reports that none loaded, and the code runs on.
// AdSize: the banner size the code asks for.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, -2, "smart_banner");

    private final int mWidth;
    private final int mHeight;
    private final String mName;

    private AdSize(int width, int height, String name) {
        mWidth = width;
        mHeight = height;
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
