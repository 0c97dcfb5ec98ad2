/*
 * On Done, saves the working bitmap as a PNG under a fresh random name in the app's external
 * pictures folder, returns the file's Uri with RESULT_OK and closes the screen.
 */
package com.ixdator.android.eraser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;

import java.io.File;

/**
 * Writes the cut-out as a PNG into the app's pictures folder, hands its Uri back as the result and
 * closes the screen.
 */
final class DoneClickListener implements OnClickListener {

    private final EraserActivity activity;

    DoneClickListener(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new random name for each export, so repeated exports go to separate files.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                CacheFileUtil.newCacheKey() + ".png");
        CacheFileUtil.writePng(activity.workingBitmap, file);
        // The result is set before finish so that the caller receives it; PNG keeps erased pixels
        // transparent.
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.finish();
    }
}
