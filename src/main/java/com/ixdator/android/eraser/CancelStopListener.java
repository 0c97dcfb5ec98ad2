/*
 * A dialog Cancel whose only action is dismissing the dialog, so editing goes on with nothing
 * changed.
 */
package com.ixdator.android.eraser;

import android.content.DialogInterface;

/**
 * Cancel in the "stop editing" dialog: closes the dialog and stays.
 */
class CancelStopListener implements DialogInterface.OnClickListener {

    CancelStopListener(EraserActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
