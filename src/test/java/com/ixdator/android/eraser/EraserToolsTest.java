/*
 * Checks the eraser's tools through the running activity: each test opens the two-colour picture,
 * touches it, then reads alpha from workingBitmap and the undo and redo counts from the button
 * labels. The tests cover the manual, repair, auto and zoom tools, undo and redo from memory and
 * from files, and the size and offset bars.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The eraser's tools, undo and redo, and the bars. */
@RunWith(RobolectricTestRunner.class)
public class EraserToolsTest extends EraserTestBase {

    /**
     * Fully opaque red, the same as the picture's left half.
     */
    static final int RED = 0xFFFF0000;

    @Test
    public void manualStrokeClearsRoundCappedLineAsOneUndoStep() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        // Progress sets the width in dip one to one, as the bar test at the end shows for 5.
        activity.seekBar.setProgress(30);
        stroke(20, 40, 50, 40, 80, 40);
        // The line runs along y 40: y 45 (5 away) is cleared and y 48 (8 away) is not, so the
        // half-width lies between 5 and 8 image pixels.
        assertEquals(0, alphaAt(50, 45));
        assertEquals(255, alphaAt(50, 48));
        // Round cap: past the end along the line, but not at the square cap's corner.
        assertEquals(0, alphaAt(85, 40));
        // (85,45) is about 7.07 from the end point (80,40), beyond a round cap's radius but within
        // a square cap's corner.
        assertEquals(255, alphaAt(85, 45));
        // Three points, one down to one up, still make a single undo step.
        assertEquals("1", activity.undoButton.getText().toString());
    }

    @Test
    public void undoAndRedoFromCacheAndFromFiles() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        stroke(20, 40, 80, 40);
        click(activity.undoButton);
        assertEquals(255, alphaAt(50, 40));
        // Undo is disabled once no step is left.
        assertFalse(activity.undoButton.isEnabled());
        assertEquals("1", activity.redoButton.getText().toString());
        click(activity.redoButton);
        assertEquals(0, alphaAt(50, 40));

        // With the cache emptied, undo and redo must read the steps back from their files.
        activity.bitmapCache.evictAll();
        click(activity.undoButton);
        assertEquals(255, alphaAt(50, 40));
        assertEquals("1", activity.redoButton.getText().toString());
        activity.bitmapCache.evictAll();
        click(activity.redoButton);
        assertEquals(0, alphaAt(50, 40));
        assertEquals("1", activity.undoButton.getText().toString());

        // A new step empties the redo list.
        click(activity.undoButton);
        // This stroke starts a new step while a redo is pending.
        stroke(20, 20, 30, 20);
        assertFalse(activity.redoButton.isEnabled());
        assertTrue(activity.eraserRedoList.isEmpty());
    }

    @Test
    public void repairBringsBackOriginalUnderTheBrushOnly() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        stroke(20, 40, 80, 40);
        click(activity.repairButton);
        // The repair stroke covers x 30 to 40 inside the earlier erased line.
        stroke(30, 40, 40, 40);
        // The pixel comes back exactly as the original opaque red, not just as alpha 255.
        assertEquals(RED, activity.workingBitmap.getPixel(35, 40));
        // x 60 lies outside the repair stroke and stays cleared.
        assertEquals(0, alphaAt(60, 40));
        assertEquals("2", activity.undoButton.getText().toString());
    }

    @Test
    public void autoFillsSimilarColourAndRedoesFillOnThresholdChange() throws Exception {
        // The right half differs from the left by 31 in red.
        start(twoColourPicture(0xFFE00000));
        click(activity.autoButton);
        // Choosing auto turns the size bar into a threshold bar starting at 25.
        assertEquals("Threshold", activity.seekBarTitle.getText().toString());
        assertEquals("25", activity.seekBarValue.getText().toString());
        // One point is a tap at (20,40) in the red half.
        stroke(20, 40);
        // Opposite corners of the left half are cleared, but x 50 is not, since 31 exceeds the
        // threshold of 25.
        assertEquals(0, alphaAt(0, 0));
        assertEquals(0, alphaAt(49, 79));
        assertEquals(255, alphaAt(50, 0));
        assertEquals("1", activity.undoButton.getText().toString());

        // The listener comes from the Robolectric shadow, and its start and stop tracking calls
        // around setProgress act out a drag of the bar.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(activity.seekBar);
        activity.seekBar.setProgress(31);
        listener.onStopTrackingTouch(activity.seekBar);
        settle();
        // At 31 the right half is within the threshold, so the redone fill now reaches x 99.
        assertEquals(0, alphaAt(99, 79));
        // Changing the threshold redoes the last fill in place and adds no step.
        assertEquals("1", activity.undoButton.getText().toString());

        // A tap on a transparent pixel does nothing.
        stroke(20, 40);
        assertEquals("1", activity.undoButton.getText().toString());
    }

    @Test
    public void zoomPansAndPinchesAndPinchFromStrokeDropsIt() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        // Choosing zoom makes one finger pan and two fingers pinch.
        click(activity.zoomButton);
        // imageX is the image point under view x 150, the middle of the two pinch fingers.
        activity.eraserImageView.moveCursor(150, 80);
        double imageX = activity.eraserImageView.getCursorPointXOnImage();
        int visibleHeight = activity.eraserImageView.getVisibleRectOnImage().height();
        touchView(MotionEvent.ACTION_DOWN, 100, 80);
        // The second finger goes down at pointer index 1, 100 view units from the first.
        touchView(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 80, 200, 80);
        // The fingers spread from 100 to 200 apart around the same middle, doubling the scale, so
        // the visible height halves and the image point under x 150 stays put.
        touchView(MotionEvent.ACTION_MOVE, 50, 80, 250, 80);
        assertEquals(visibleHeight / 2.0, activity.eraserImageView.getVisibleRectOnImage().height(), 1);
        activity.eraserImageView.moveCursor(150, 80);
        assertEquals(imageX, activity.eraserImageView.getCursorPointXOnImage(), 0.01);
        // Lifting the second finger leaves the first at x 50.
        touchView(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 80, 250, 80);
        touchView(MotionEvent.ACTION_MOVE, 50, 80);
        // One finger moving 40 to the right pans by 40, so the point that was under x 150 is now
        // under x 190.
        touchView(MotionEvent.ACTION_MOVE, 90, 80);
        activity.eraserImageView.moveCursor(190, 80);
        assertEquals(imageX, activity.eraserImageView.getCursorPointXOnImage(), 0.01);
        touchView(MotionEvent.ACTION_UP, 90, 80);

        // From the manual tool: a second finger right after the stroke began drops the stroke.
        click(activity.manualButton);
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        touch(MotionEvent.ACTION_MOVE, 45, 40);
        // The manual tool clears pixels while the finger is still moving, before the up.
        assertEquals(0, alphaAt(45, 40));
        // A second finger after only one move.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 45, 40, 60, 40);
        touch(MotionEvent.ACTION_UP, 45, 40);
        settle();
        // The cleared pixel comes back and no step is recorded.
        assertEquals(255, alphaAt(45, 40));
        assertFalse(activity.undoButton.isEnabled());

        // After five moves the stroke is kept as a step first.
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        // Five moves, from x 41 to 45; here a second finger keeps the stroke instead of dropping
        // it.
        for (int x = 41; x <= 45; x++) {
            touch(MotionEvent.ACTION_MOVE, x, 40);
        }
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 45, 40, 60, 40);
        touch(MotionEvent.ACTION_UP, 45, 40);
        settle();
        assertEquals(0, alphaAt(45, 40));
        assertEquals("1", activity.undoButton.getText().toString());
    }

    @Test
    public void sizeAndOffsetBarsSetWidthLabelAndCursor() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        activity.seekBar.setProgress(5);
        // The label pads the value to two characters with a leading space.
        assertEquals(" 5", activity.seekBarValue.getText().toString());
        assertEquals(5.0, activity.eraserWidthDip, 0);
        double radius = activity.eraserImageView.getCursorRadiusOnImage();
        activity.seekBar.setProgress(10);
        // Doubling the width doubles the cursor radius on the image.
        assertEquals(2 * radius, activity.eraserImageView.getCursorRadiusOnImage(), 1e-9);

        activity.eraserImageView.moveCursor(100, 60);
        double cursorY = activity.eraserImageView.getCursorPointYOnImage();
        // Offset 40 lifts the cursor above the finger: a finger 40 view units lower (y 100 in
        // place of y 60) puts it back on the same image row.
        activity.offsetSeekBar.setProgress(40);
        activity.eraserImageView.moveCursor(100, 100);
        assertEquals(cursorY, activity.eraserImageView.getCursorPointYOnImage(), 1e-9);
        assertTrue(activity.seekBar.isEnabled());
    }
}
