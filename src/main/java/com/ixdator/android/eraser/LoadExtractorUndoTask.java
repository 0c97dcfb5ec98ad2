/*
 * Reloads a missing extractor undo snapshot, then clicks the extractor undo button again.
 */
package com.ixdator.android.eraser;

final class LoadExtractorUndoTask extends LoadSnapshotTask {

    LoadExtractorUndoTask(EraserActivity activity, String cacheKey) {
        super(activity, cacheKey, activity.extractorUndoButton);
    }
}
