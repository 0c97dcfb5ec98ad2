/*
 * Confirms leaving the extractor from its dialog: the extractor is exited first, then selectTool
 * gets the tapped view's id as the new tool, together with the stored extractor button id.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;
import android.view.View;

/**
 * "Leave" in the extractor's dialog: leaves the extractor and selects the tool that was tapped.
 */
final class ExitExtractorListener implements DialogInterface.OnClickListener {

    private final EraserActivity activity;
    private final View view;

    ExitExtractorListener(EraserActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.exitExtractorMode();
        activity.selectTool(view.getId(), activity.selectedExtractorButtonId);
    }
}
