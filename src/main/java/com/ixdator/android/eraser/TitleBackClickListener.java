/*
 * Sends title clicks to confirmStopEditing, so the title shows the same confirmation that the back
 * key leads to in the test.
 */
package com.ixdator.android.eraser;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * The title button goes back as the back key does: it asks whether to stop editing.
 */
final class TitleBackClickListener implements OnClickListener {

    private final EraserActivity activity;

    TitleBackClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.confirmStopEditing();
    }
}
