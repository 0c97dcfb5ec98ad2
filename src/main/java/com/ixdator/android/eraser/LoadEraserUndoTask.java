/*
 * Reloads a missing eraser undo snapshot, then clicks the undo button again.
 */
package com.ixdator.android.eraser;

final class LoadEraserUndoTask extends LoadSnapshotTask {

    LoadEraserUndoTask(EraserActivity activity, String cacheKey) {
        super(activity, cacheKey, activity.undoButton);
    }
}
