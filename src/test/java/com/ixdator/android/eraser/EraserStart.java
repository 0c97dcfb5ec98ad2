/*
 * Opens a picture named on the command line in the eraser screen under Robolectric, waits for it
 * to load and saves a PNG screenshot of the whole window; it asserts nothing.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not one of the tests: opens the picture named by -Dpicture in the eraser
 * screen, lets it load and writes a screenshot of the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class EraserStart {

    @Test
    public void start() throws Exception {
        // Without -Dpicture the property is null, and new File throws a NullPointerException.
        File picture = new File(System.getProperty("picture"));
        EraserActivity activity = Robolectric.buildActivity(EraserActivity.class,
                EraserTestBase.editIntent(picture.getAbsoluteFile())).setup().get();
        EraserTestBase.settle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Config.ARGB_8888);
        // The decor view is drawn into a bitmap of its own size, so the shot covers the whole
        // window.
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory the test runs in.
        File out = new File("target/screenshot.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
