/*
 * Ties the snapshot save to the eraser's redo list and, once the file is written, turns on the
 * eraser undo buttons.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;

/**
 * Saves an eraser undo step.
 */
final class SaveEraserSnapshotTask extends SaveSnapshotTask {

    SaveEraserSnapshotTask(EraserActivity activity, Bitmap bitmap, String cacheKey) {
        super(activity, bitmap, cacheKey, activity.eraserRedoList);
    }

    @Override
    void enableUndoButtons() {
        EraserActivity.enableEraserUndoButtons(activity);
    }
}
