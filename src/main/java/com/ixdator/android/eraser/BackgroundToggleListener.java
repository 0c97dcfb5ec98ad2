/*
 * Each click flips the activity's shared brightBackground flag and then has the activity rebuild
 * its background; the test expects the frame and the button icon to swap colours.
 */
package com.ixdator.android.eraser;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Switches between the bright and the dark checkered background.
 */
final class BackgroundToggleListener implements OnClickListener {

    private final EraserActivity activity;

    BackgroundToggleListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.brightBackground = !activity.brightBackground;
        activity.updateBackgroundDrawable();
    }
}
