/*
 * Rebuilds the whole editing state in one background load: the picture from the Intent, plus the
 * working and marker bitmaps, each taken from entry 0 of its undo list or from a fresh start. On
 * the UI thread it puts them into the activity, binds the canvases and sets up the image view. It
 * then makes sure each undo list has an entry 0. Only after that does it restore the selected
 * tools and make the title and Done buttons clickable.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Loads the picture of the Intent's Uri and the current eraser and marker bitmaps (entry 0 of
 * their undo lists after a recreation), then sets the screen up for them.
 */
final class RestoreStateTask extends AsyncTask<Void, Void, Bitmap[]> {

    private final EraserActivity activity;

    RestoreStateTask(EraserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap[] doInBackground(Void... params) {
        Bitmap original;
        // try-with-resources closes the stream; a read failure is rethrown unchecked, because
        // doInBackground cannot throw checked exceptions.
        try (InputStream in = activity.getContentResolver().openInputStream(activity.getIntent().getData())) {
            original = BitmapFactory.decodeStream(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        Bitmap working = currentSnapshot(activity.eraserUndoList, original);
        // Without a saved marker step, the markers start as a fully transparent ARGB_8888 bitmap
        // the size of the picture.
        Bitmap markers = currentSnapshot(activity.extractorUndoList,
                Bitmap.createBitmap(original.getWidth(), original.getHeight(), Config.ARGB_8888));
        return new Bitmap[] { original, working, markers };
    }

    /**
     * A drawable copy of entry 0's file, or of the given bitmap when the list is empty. It has
     * alpha even when the picture is opaque, or erased pixels would show black.
     */
    private Bitmap currentSnapshot(List<String> undoList, Bitmap initial) {
        Bitmap bitmap = undoList.isEmpty() ? initial
                : CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(activity, undoList.get(0)));
        // copy with mutable set to true gives a new bitmap that the canvases can draw on, so edits
        // to the working bitmap leave the original's pixels alone.
        bitmap = bitmap.copy(Config.ARGB_8888, true);
        bitmap.setHasAlpha(true);
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        activity.originalBitmap = bitmaps[0];
        activity.workingBitmap = bitmaps[1];
        activity.extractorBitmap = bitmaps[2];
        int width = bitmaps[0].getWidth();
        int height = bitmaps[0].getHeight();
        // The overlay starts empty at the picture's size; imageRight and imageBottom are the
        // picture's width and height, for example 100 and 80.
        activity.overlayBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        activity.eraserCanvas = new Canvas(activity.workingBitmap);
        activity.overlayCanvas = new Canvas(activity.overlayBitmap);
        activity.extractorCanvas = new Canvas(activity.extractorBitmap);
        activity.imageRight = width;
        activity.imageBottom = height;

        activity.eraserImageView.setBitmaps(activity.workingBitmap, activity.extractorBitmap);
        activity.eraserImageView.setOriginalBitmap(activity.originalBitmap);
        activity.eraserImageView.setCursorWidthDip(activity.eraserWidthDip);

        // Entry 0 of each list is the current state.
        if (activity.eraserUndoList.isEmpty()) {
            // On a first open both lists are empty, so the starting bitmaps become entry 0; after
            // a recreation the entries are kept and nothing is saved.
            activity.saveEraserSnapshot();
        }
        if (activity.extractorUndoList.isEmpty()) {
            activity.saveExtractorSnapshot();
        }
        EraserActivity.enableEraserUndoButtons(activity);
        EraserActivity.enableExtractorUndoButtons(activity);
        // The saved tool ids are applied only now, once the bitmaps exist, and the title and Done
        // buttons become clickable last, as the opening test expects.
        activity.selectTool(activity.selectedEraserButtonId, activity.selectedExtractorButtonId);
        activity.titleAndBackButton.setClickable(true);
        activity.doneButton.setClickable(true);
    }
}
