/*
 * The PNG is written off the UI thread. The redo list, which is the activity's own list, is
 * changed only afterwards, on the UI thread.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

/**
 * Writes an undo snapshot to its cache file. A new step empties the redo list of its kind, each
 * dropped snapshot discarded, and turns that kind's undo buttons on.
 */
abstract class SaveSnapshotTask extends AsyncTask<Void, Void, Void> {

    /**
     * Package-visible so that subclasses can pass the activity to their undo-button helper.
     */
    final EraserActivity activity;
    private final Bitmap bitmap;
    private final String cacheKey;
    private final List<String> redoList;

    SaveSnapshotTask(EraserActivity activity, Bitmap bitmap, String cacheKey, List<String> redoList) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.cacheKey = cacheKey;
        this.redoList = redoList;
    }

    abstract void enableUndoButtons();

    @Override
    protected Void doInBackground(Void... params) {
        CacheFileUtil.writePng(bitmap, CacheFileUtil.getCacheFile(activity, cacheKey));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Each dropped key gets its own discard task, started before clear, because clearing first
        // would leave no keys to discard.
        for (String droppedKey : redoList) {
            new DiscardSnapshotTask(activity, droppedKey).execute();
        }
        redoList.clear();
        enableUndoButtons();
    }
}
