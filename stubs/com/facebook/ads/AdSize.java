// Stand-in for Audience Network's AdSize: the ad service is not rebuilt here, this only names the
// banner size that the eraser screen asks for.
package com.facebook.ads;

public final class AdSize {

    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
