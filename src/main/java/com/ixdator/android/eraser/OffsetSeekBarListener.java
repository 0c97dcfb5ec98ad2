/*
 * Passes the offset bar's progress to the image view as the cursor's offset in dip.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * The cursor offset bar: how many dip the cursor stands above the finger.
 */
final class OffsetSeekBarListener implements OnSeekBarChangeListener {

    private final EraserActivity activity;

    OffsetSeekBarListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as dip: at density 2, a value of 50 puts the cursor 100 px
        // above the finger, starting from the next touch, when moveCursor applies it.
        activity.eraserImageView.setCursorOffsetDip(progress);
        activity.eraserImageView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
