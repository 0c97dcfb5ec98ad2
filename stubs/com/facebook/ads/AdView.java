// Stand-in for Audience Network's AdView: the ad service is not rebuilt here. It is an empty view
// in the banner's place, and loadAd shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        // Ignores placement id and size, unlike Audience Network's.
        super(context);
    }

    public void loadAd() {
        // No ad network here: the banner stays empty.
    }
}
