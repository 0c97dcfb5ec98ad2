/*
 * Ends the screen from the stop dialog; finish without setResult leaves the default
 * RESULT_CANCELED, which the back-key test checks.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * "Stop editing": closes the screen without a result.
 */
final class StopEditingListener implements DialogInterface.OnClickListener {

    private final EraserActivity activity;

    StopEditingListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
