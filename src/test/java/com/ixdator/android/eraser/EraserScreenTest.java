/*
 * Robolectric tests that start the eraser screen on a generated picture and drive it through
 * clicks, strokes, keys and recreation. They then check bitmaps, button states, dialogs and the
 * activity result. start, stroke, click, settle and alphaAt come from EraserTestBase, and settle
 * is called after actions whose work runs asynchronously.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.perfect.image.cut.orliz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Opening, background, help, stop editing, done, recreation, ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EraserScreenTest extends EraserTestBase {

    @Test
    public void openShowsPictureWithManualSelectedAndUndoOff() throws Exception {
        Bitmap picture = twoColourPicture(0xFFFFFFFF);
        start(picture);
        // The arrays are 100 x 80, the picture's size here; equal pixel arrays show that opening
        // leaves the picture untouched.
        int[] expected = new int[100 * 80];
        int[] actual = new int[100 * 80];
        picture.getPixels(expected, 0, 100, 0, 0, 100, 80);
        activity.workingBitmap.getPixels(actual, 0, 100, 0, 0, 100, 80);
        assertArrayEquals(expected, actual);
        assertTrue(activity.manualButton.isSelected());
        assertFalse(activity.undoButton.isEnabled());
        assertFalse(activity.redoButton.isEnabled());
        assertTrue(activity.titleAndBackButton.isClickable());
        assertTrue(activity.doneButton.isClickable());
        // The banner layout must hold an ad view as its first child.
        LinearLayout banner = activity.findViewById(R.id.fb_banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    static int colourOf(android.graphics.drawable.Drawable drawable) {
        // Reads the colour of pixel (0, 0) and expects a BitmapDrawable; any other drawable type
        // fails the cast.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void backgroundButtonSwitchesAndShowsOtherChoice() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        // Bright start: the frame is light grey 0xFFCCCCCC and the button's top icon shows the
        // dark choice 0xFF555555; one click swaps both.
        assertEquals(0xFFCCCCCC, colourOf(activity.backgroundFrame.getBackground()));
        assertEquals(0xFF555555, colourOf(activity.backgroundColorButton.getCompoundDrawables()[1]));
        click(activity.backgroundColorButton);
        assertEquals(0xFF555555, colourOf(activity.backgroundFrame.getBackground()));
        assertEquals(0xFFCCCCCC, colourOf(activity.backgroundColorButton.getCompoundDrawables()[1]));
    }

    @Test
    public void helpButtonShowsHelpText() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        click(activity.findViewById(R.id.eraserHelpButton));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getText(R.string.help_message).toString(), message.getText().toString());
    }

    @Test
    public void backKeyAndTitleAskBeforeStopping() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        // The negative button cancels and keeps the screen; the positive button, reached through
        // the title, finishes it with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());
        click(activity.titleAndBackButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void doneHandsBackCutOutAsPng() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        // A horizontal stroke along row 40; (50, 40) lies on it and (20, 10) well above it.
        stroke(20, 40, 80, 40);
        click(activity.doneButton);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getData().getPath());
        // The unsigned shift by 24 keeps only the alpha byte, which must be 0 where the stroke
        // erased, while (20, 10) must stay opaque red.
        assertEquals(0, result.getPixel(50, 40) >>> 24);
        assertEquals(0xFFFF0000, result.getPixel(20, 10));
    }

    @Test
    public void recreationKeepsPictureToolsAndSettings() throws Exception {
        start(twoColourPicture(0xFFFFFFFF));
        // 20 goes to the brush width because manual is selected; after auto is chosen, 30 goes to
        // the threshold instead. Both must survive recreation, along with the dark background and
        // the erased pixel.
        activity.seekBar.setProgress(20);
        stroke(20, 40, 80, 40);
        click(activity.autoButton);
        activity.seekBar.setProgress(30);
        click(activity.backgroundColorButton);

        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(0, alphaAt(50, 40));
        assertTrue(activity.autoButton.isSelected());
        assertEquals(30.0, activity.autoThreshold, 0);
        assertEquals(20.0, activity.eraserWidthDip, 0);
        assertFalse(activity.brightBackground);
        // The undo button's text must read 1 after the single stroke.
        assertEquals("1", activity.undoButton.getText().toString());
    }
}
