/*
 * Copies the region's pixels into an int array on the UI thread, and the native fill changes only
 * that array in the background. The array is then written back, the view redrawn and the undo step
 * saved, all on the UI thread.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Runs the auto tool's flood fill over the visible part of the working bitmap, with the point
 * relative to that part, and saves the result as one eraser undo step.
 */
final class FloodFillTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private final int roiWidth, y, top, x, left, roiHeight;
    private final int[] pixels;

    FloodFillTask(EraserActivity activity, int roiWidth, int y, int top, int x, int left, int roiHeight) {
        this.activity = activity;
        this.roiWidth = roiWidth;
        this.y = y;
        this.top = top;
        this.x = x;
        this.left = left;
        this.roiHeight = roiHeight;
        // A row-major copy of the region with stride roiWidth: a 200 x 150 region holds 30,000
        // pixels.
        pixels = new int[roiWidth * roiHeight];
    }

    @Override
    protected void onPreExecute() {
        activity.workingBitmap.getPixels(pixels, 0, roiWidth, left, top, roiWidth, roiHeight);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The threshold is truncated to an int, and the seed point is made relative to the region:
        // x 250 with left 200 gives column 50.
        activity.nativeFloodFill(pixels, roiWidth, (int) activity.autoThreshold, x - left, y - top);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.workingBitmap.setPixels(pixels, 0, roiWidth, left, top, roiWidth, roiHeight);
        activity.eraserImageView.invalidate();
        activity.saveEraserSnapshot();
        // A threshold change right after this fill redoes it (SizeSeekBarListener).
        activity.autoRequested = true;
    }
}
