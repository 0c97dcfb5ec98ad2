/*
 * Reads the auto button's selection on every change to decide where progress goes, so one bar
 * holds two values. The recreation test sets 20 as the width before choosing auto, and 30 as the
 * threshold after.
 */
package com.ixdator.android.eraser;

import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

/**
 * The size bar is the auto tool's threshold while auto is selected and the brush width (dip)
 * otherwise. Letting it go right after an auto fill redoes that fill with the new threshold.
 */
final class SizeSeekBarListener implements OnSeekBarChangeListener {

    private final EraserActivity activity;

    SizeSeekBarListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.updateSeekBarText();
        if (activity.autoButton.isSelected()) {
            activity.autoThreshold = progress;
        } else {
            activity.eraserWidthDip = progress;
            activity.eraserImageView.setCursorWidthDip(progress);
            activity.eraserImageView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only with auto selected and after a fill has run: it calls revertLatestEraserSnapshot
        // and then floodFillAtCursor, in that order. This happens once, when the finger lifts, not
        // on every progress change.
        if (activity.autoButton.isSelected() && activity.autoRequested) {
            EraserActivity.revertLatestEraserSnapshot(activity);
            activity.floodFillAtCursor();
        }
    }
}
