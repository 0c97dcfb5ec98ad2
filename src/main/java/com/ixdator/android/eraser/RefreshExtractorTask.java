/*
 * Runs the activity's watershed off the UI thread, then redraws the image view on the UI thread,
 * where the view may be touched.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Runs the watershed on the current markers and shows its preview.
 */
final class RefreshExtractorTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;

    RefreshExtractorTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.runWaterShed();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.eraserImageView.invalidate();
    }
}
