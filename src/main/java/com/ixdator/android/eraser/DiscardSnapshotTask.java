/*
 * Frees one undo snapshot in the background: it drops the bitmap from the memory cache, then
 * deletes the PNG file, so neither the cache nor a later file load can find it.
 */
package com.ixdator.android.eraser;

import android.os.AsyncTask;

/**
 * Deletes a snapshot's file and drops it from the cache.
 */
final class DiscardSnapshotTask extends AsyncTask<Void, Void, Void> {

    private final EraserActivity activity;
    private final String cacheKey;

    DiscardSnapshotTask(EraserActivity activity, String cacheKey) {
        this.activity = activity;
        this.cacheKey = cacheKey;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.bitmapCache.remove(cacheKey);
        CacheFileUtil.getCacheFile(activity, cacheKey).delete();
        return null;
    }
}
