/*
 * Builds a small two-colour test picture, saves it to a temporary PNG and opens EraserActivity on
 * it with an edit intent, then drives the image view with made-up touch events placed in image
 * coordinates. viewPoint works out the view-to-image mapping by probing the cursor, touch turns
 * image pairs into view points, touchView sends one MotionEvent, and stroke chains a down, the
 * moves and an up. Call settle after anything that queues background work, because assertions read
 * workingBitmap only after those tasks and the results they post have run. start must run first,
 * since every other instance helper reads the fields it sets.
 */
package com.ixdator.android.eraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts EraserActivity on a picture as the README's start does, and drives it by touches. */
abstract class EraserTestBase {

    /**
     * Set by start and null until it runs.
     */
    ActivityController<EraserActivity> controller;
    EraserActivity activity;

    /** Left half red, right half the given colour, 100 x 80, opaque as a photo is. */
    static Bitmap twoColourPicture(int right) {
        // Columns 0 to 49 become red and 50 to 99 keep the given colour, so x 49 and x 50 sit on
        // either side of the edge.
        Bitmap picture = Bitmap.createBitmap(100, 80, Config.ARGB_8888);
        picture.eraseColor(right);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 50; x++) {
                picture.setPixel(x, y, 0xFFFF0000);
            }
        }
        picture.setHasAlpha(false);
        return picture;
    }

    static Intent editIntent(File pictureFile) {
        return new Intent(Intent.ACTION_EDIT).setDataAndType(Uri.fromFile(pictureFile), "image/*");
    }

    void start(Bitmap picture) throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the activity decodes exactly the pixels built here, and the
            // quality argument of 100 has no effect on them.
            picture.compress(CompressFormat.PNG, 100, out);
        }
        // setup() takes the activity through create, start and resume, so its views and bitmaps
        // exist before settle runs.
        controller = Robolectric.buildActivity(EraserActivity.class, editIntent(file)).setup();
        activity = controller.get();
        settle();
        // The cursor at the finger makes image points easy to touch.
        activity.offsetSeekBar.setProgress(0);
    }

    /** Waits for the background tasks and runs what they post, until nothing is left. */
    static void settle() throws InterruptedException {
        // Each round queues a marker on the serial executor, which runs only after every task
        // queued before it, then runs what those tasks posted to the main looper; ten rounds let a
        // task started by another task's result finish too.
        for (int i = 0; i < 10; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            // Waits up to 20 seconds for the marker.
            latch.await(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /** The view point over an image point, found from the view's own mapping. */
    float[] viewPoint(double imageX, double imageY) {
        EraserImageView view = activity.eraserImageView;
        // The mapping is taken as linear on each axis: view (0,0) and (100,100) fix the offset and
        // scale. Example: if they map to image (-10,5) and (40,55), then image (20,40) gives view
        // ((20+10)*100/50, (40-5)*100/50) = (60,70). This relies on start setting the offset bar
        // to 0 and leaves the cursor at (100,100).
        view.moveCursor(0, 0);
        double x0 = view.getCursorPointXOnImage(), y0 = view.getCursorPointYOnImage();
        view.moveCursor(100, 100);
        double x1 = view.getCursorPointXOnImage(), y1 = view.getCursorPointYOnImage();
        return new float[] { (float) ((imageX - x0) * 100 / (x1 - x0)), (float) ((imageY - y0) * 100 / (y1 - y0)) };
    }

    void touch(int action, double... imagePoints) {
        // imagePoints is a flat x,y list, so its length must be even.
        float[] viewPoints = new float[imagePoints.length];
        for (int i = 0; i < imagePoints.length; i += 2) {
            float[] point = viewPoint(imagePoints[i], imagePoints[i + 1]);
            viewPoints[i] = point[0];
            viewPoints[i + 1] = point[1];
        }
        touchView(action, viewPoints);
    }

    /** One touch event on the image view, with a pointer at each view point. */
    void touchView(int action, float... viewPoints) {
        // Pointer ids are 0, 1, … in order, matching the index shift used for POINTER_DOWN and
        // POINTER_UP in the tests.
        int count = viewPoints.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = viewPoints[2 * i];
            coords[i].y = viewPoints[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state or buttons and precision 1 on
        // both axes.
        MotionEvent ev = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.eraserImageView.dispatchTouchEvent(ev);
        // The event goes back to the pool, so it must not be used after this.
        ev.recycle();
    }

    /** A one-finger stroke through the given image points. */
    void stroke(double... imagePoints) throws InterruptedException {
        // A single point gives a down and an up at the same place, which is a tap.
        touch(MotionEvent.ACTION_DOWN, imagePoints[0], imagePoints[1]);
        for (int i = 2; i < imagePoints.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, imagePoints[i], imagePoints[i + 1]);
        }
        int last = imagePoints.length - 2;
        touch(MotionEvent.ACTION_UP, imagePoints[last], imagePoints[last + 1]);
        // settle lets the work started by the finished stroke run before the caller asserts.
        settle();
    }

    int alphaAt(int x, int y) {
        // The unsigned shift yields alpha as 0 to 255; a signed shift would make opaque pixels
        // negative.
        return activity.workingBitmap.getPixel(x, y) >>> 24;
    }
}
