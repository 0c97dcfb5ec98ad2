/*
 * Each subclass only chooses the button. This base decodes the key's PNG off the UI thread and
 * then, on the UI thread, caches it and replays the click through the activity's onClick.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * Decodes a snapshot that the cache no longer holds into the cache, then repeats the click of the
 * undo or redo button that needed it, which now takes the cached path.
 */
abstract class LoadSnapshotTask extends AsyncTask<Void, Void, Bitmap> {

    private final EraserActivity activity;
    private final String cacheKey;
    private final View button;

    LoadSnapshotTask(EraserActivity activity, String cacheKey, View button) {
        this.activity = activity;
        this.cacheKey = cacheKey;
        this.button = button;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(activity, cacheKey));
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        activity.bitmapCache.put(cacheKey, bitmap);
        // The bitmap is cached first, so the repeated click finds the key in the cache.
        activity.onClick(button);
    }
}
