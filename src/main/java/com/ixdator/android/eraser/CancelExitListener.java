/*
 * Only dismisses the dialog, as its parent does; the extractor and the selected tool stay as they
 * were.
 */
package com.ixdator.android.eraser;

/**
 * Cancel in the "leave the extractor" dialog: closes the dialog and stays in the extractor.
 */
final class CancelExitListener extends CancelStopListener {

    CancelExitListener(EraserActivity activity) {
        super(activity);
    }
}
