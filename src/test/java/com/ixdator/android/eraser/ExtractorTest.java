/*
 * Checks the extractor mode: markers painted on extractorBitmap drive a watershed preview in
 * workingBitmap, with separate undo and redo, and leaving it goes through a dialog. The test
 * erases a stroke first, paints keep and remove markers, unselects, undoes and redoes, then
 * declines and accepts the dialog, and finally enters the extractor again.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Markers, the watershed preview, the extractor's undo and redo, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class ExtractorTest extends EraserTestBase {

    /**
     * Presses one button of the most recent alert dialog, then lets the work it starts finish.
     */
    void answerDialog(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    @Test
    public void markersDriveWatershedPreviewAndLeavingKeepsResult() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        stroke(10, 10, 20, 10);
        // Entering the extractor turns the main undo off and selects the keep marker.
        click(activity.extractorButton);
        assertEquals(View.VISIBLE, activity.extractorPanel.getVisibility());
        assertTrue(activity.extractorKeepButton.isSelected());
        assertFalse(activity.undoButton.isEnabled());

        stroke(20, 40, 30, 40);
        // A keep marker alone is painted blue and does not change workingBitmap.
        assertEquals(0xFF0000FF, activity.extractorBitmap.getPixel(25, 40));
        assertEquals(255, alphaAt(75, 40));
        click(activity.extractorRemoveButton);
        stroke(70, 40, 80, 40);
        // Once remove markers exist as well, the remove side (75,10) is cleared and the keep side
        // (25,70) stays; the two markers count as two extractor steps.
        assertEquals(0xFFFF0000, activity.extractorBitmap.getPixel(75, 40));
        assertEquals(0, alphaAt(75, 10));
        assertEquals(255, alphaAt(25, 70));
        assertEquals("2", activity.extractorUndoButton.getText().toString());

        click(activity.extractorUndoButton);
        assertEquals(255, alphaAt(75, 10));
        activity.bitmapCache.evictAll();
        click(activity.extractorRedoButton);
        assertEquals(0, alphaAt(75, 10));
        click(activity.extractorUnselectButton);
        stroke(70, 40, 80, 40);
        // Unselect erases the markers under the brush, and the preview returns to the full
        // picture.
        assertEquals(0, activity.extractorBitmap.getPixel(75, 40));
        assertEquals(255, alphaAt(75, 10));
        // Undoing the unselect brings back the remove marker.
        click(activity.extractorUndoButton);

        click(activity.manualButton);
        // Declining stays in the extractor with its markers.
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.extractorButton.isSelected());
        assertEquals(0xFFFF0000, activity.extractorBitmap.getPixel(75, 40));
        click(activity.manualButton);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.manualButton.isSelected());
        assertEquals(0, alphaAt(75, 10));
        // Accepting keeps the result as one step after the earlier stroke.
        assertEquals("2", activity.undoButton.getText().toString());
        click(activity.undoButton);
        assertEquals(255, alphaAt(75, 10));
        // Undo removes only the extraction; the stroke made before it stays cleared.
        assertEquals(0, alphaAt(15, 10));

        // The next entry works on the picture as it is then.
        stroke(10, 70, 20, 70);
        click(activity.extractorButton);
        stroke(20, 40, 30, 40);
        // The pixel cleared before the second entry stays cleared in its preview.
        assertEquals(0, alphaAt(15, 70));
    }
}
