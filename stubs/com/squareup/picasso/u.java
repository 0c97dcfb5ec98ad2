// Stand-in for the ad placement set-up that the eraser screen reaches as com.squareup.picasso.u:
// the ad service is not rebuilt here, so the set-up does nothing.
package com.squareup.picasso;

import android.content.Context;

public final class u {

    private static final u INSTANCE = new u();

    public static u a() {
        return INSTANCE;
    }

    public void a(Context context, String placementId) {
        // No ad network here: nothing to set up.
    }
}
