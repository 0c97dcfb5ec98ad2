/*
 * Calls the activity's flood fill and watershed directly on small pixel arrays to pin down their
 * rules. The activity is only built, not set up, so these tests set its bitmaps by hand.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of liberaser.so's flood fill and watershed. */
@RunWith(RobolectricTestRunner.class)
public class NativeRulesTest {

    /**
     * get() without setup() leaves the activity uncreated; only its methods and fields are used.
     */
    final EraserActivity activity = Robolectric.buildActivity(EraserActivity.class).get();

    static int grey(int level) {
        // An opaque grey with all three channels equal; levels above 255 would spill into the next
        // channel.
        return 0xFF000000 | level << 16 | level << 8 | level;
    }

    @Test
    public void floodFillClearsConnectedPixelsWithinDepthOfStartColour() {
        // 110 is at the depth from the start, 111 past it though close to its neighbour.
        int[] row = { grey(100), grey(110), grey(111) };
        // The arguments in use are the pixels, the row width, the depth and the start x and y.
        // Cleared pixels become 0, fully transparent.
        activity.nativeFloodFill(row, 3, 10, 0, 0);
        assertArrayEquals(new int[] { 0, 0, grey(111) }, row);

        // Diagonals are not connected; a transparent pixel blocks the fill.
        int[] square = { grey(100), grey(0), grey(0), grey(100) };
        // A 2 by 2 grid: grey 100 at (0,0) and (1,1) and grey 0 at the other two corners, so the
        // fill cannot reach (1,1).
        activity.nativeFloodFill(square, 2, 10, 0, 0);
        assertArrayEquals(new int[] { 0, grey(0), grey(0), grey(100) }, square);
        int[] blocked = { grey(100), 0x00646464, grey(100) };
        activity.nativeFloodFill(blocked, 3, 10, 0, 0);
        assertArrayEquals(new int[] { 0, 0x00646464, grey(100) }, blocked);
    }

    /** Runs the watershed on a picture of one row, repeated over three rows. */
    int[] waterShed(int[] row, int[] markerRow, boolean expected) {
        int width = row.length;
        int[] picture = new int[width * 3];
        int[] markers = new int[width * 3];
        // Three identical rows, of which only the middle row (y 1) is read back.
        for (int y = 0; y < 3; y++) {
            System.arraycopy(row, 0, picture, y * width, width);
            System.arraycopy(markerRow, 0, markers, y * width, width);
        }
        activity.snapshotBitmap = Bitmap.createBitmap(picture, width, 3, Config.ARGB_8888);
        activity.extractorBitmap = Bitmap.createBitmap(markers, width, 3, Config.ARGB_8888);
        // workingBitmap starts blank; even when runWaterShed returns false, the row read back
        // equals the picture.
        activity.workingBitmap = Bitmap.createBitmap(width, 3, Config.ARGB_8888);
        if (expected) {
            assertTrue(activity.runWaterShed());
        } else {
            assertFalse(activity.runWaterShed());
        }
        int[] result = new int[width];
        activity.workingBitmap.getPixels(result, 0, width, 0, 1, width, 1);
        return result;
    }

    @Test
    public void waterShedCutsAtStrongestEdgeBetweenKeepAndRemove() {
        int keep = 0xFF0000FF;
        int remove = 0xFFFF0000;
        // The largest step between neighbours is 40 to 200, and the one transparent pixel sits on
        // the keep side.
        int[] row = { grey(10), 0, grey(20), grey(30), grey(40), grey(200), grey(190), grey(180) };
        int[] none = new int[8];
        // With no markers, or with keep markers only, the watershed returns false.
        assertArrayEquals(row, waterShed(row, none, false));
        assertArrayEquals(row, waterShed(row, new int[] { keep, 0, 0, 0, 0, 0, 0, 0 }, false));
        // With keep at the left end and remove at the right, the cut falls at the 40 to 200 step
        // and the remove side becomes 0.
        assertArrayEquals(new int[] { grey(10), 0, grey(20), grey(30), grey(40), 0, 0, 0 },
                waterShed(row, new int[] { keep, 0, 0, 0, 0, 0, 0, remove }, true));
    }
}
