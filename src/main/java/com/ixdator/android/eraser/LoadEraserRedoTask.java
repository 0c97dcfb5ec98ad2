/*
 * Reloads a missing eraser redo snapshot, then clicks the redo button again.
 */
package com.ixdator.android.eraser;

final class LoadEraserRedoTask extends LoadSnapshotTask {

    LoadEraserRedoTask(EraserActivity activity, String cacheKey) {
        super(activity, cacheKey, activity.redoButton);
    }
}
