/*
 * The key is read once, in the constructor on the UI thread. Only the cache check and the decode
 * run in the background, and restoreEraserState runs afterwards, when the bitmap is cached.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * After the extractor, brings the working bitmap back to the newest eraser step: the snapshot is
 * loaded into the cache in the background when missing, then drawn. The extractor's snapshot of
 * the picture is dropped, as the next entry must start from the picture as it is then.
 */
final class RefreshEraserTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private final String cacheKey;

    RefreshEraserTask(EraserActivity activity) {
        this.activity = activity;
        // Entry 0 is the newest eraser step, so the working bitmap goes back to the last eraser
        // edit.
        cacheKey = activity.eraserUndoList.get(0);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (activity.bitmapCache.get(cacheKey) == null) {
            Bitmap bitmap = CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(activity, cacheKey));
            activity.bitmapCache.put(cacheKey, bitmap);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.restoreEraserState();
        activity.snapshotBitmap = null;
    }
}
