/*
 * Opens the help text in an alert dialog each time the help button is clicked.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;

import com.perfect.image.cut.orliz.R;

/**
 * Shows the help dialog.
 */
final class HelpClickListener implements OnClickListener {

    private final EraserActivity activity;

    HelpClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The themed wrapper gives the dialog the app's alert style; the OK button has no
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppAlertDialog))
            .setTitle(R.string.help)
            .setMessage(R.string.help_message)
            .setPositiveButton(R.string.ok, null)
            .show();
    }
}
