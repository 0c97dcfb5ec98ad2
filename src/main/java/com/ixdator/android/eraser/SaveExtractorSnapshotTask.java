/*
 * Ties the snapshot save to the extractor's redo list and, once the file is written, turns on the
 * extractor undo buttons.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

/**
 * Saves an extractor (marker) undo step.
 */
final class SaveExtractorSnapshotTask extends SaveSnapshotTask {

    SaveExtractorSnapshotTask(EraserActivity activity, Bitmap bitmap, String cacheKey) {
        super(activity, bitmap, cacheKey, activity.extractorRedoList);
    }

    @Override
    void enableUndoButtons() {
        EraserActivity.enableExtractorUndoButtons(activity);
    }
}
