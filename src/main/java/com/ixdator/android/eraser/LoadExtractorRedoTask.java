/*
 * Reloads a missing extractor redo snapshot, then clicks the extractor redo button again.
 */
package com.ixdator.android.eraser;

final class LoadExtractorRedoTask extends LoadSnapshotTask {

    LoadExtractorRedoTask(EraserActivity activity, String cacheKey) {
        super(activity, cacheKey, activity.extractorRedoButton);
    }
}
