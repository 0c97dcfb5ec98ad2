/*
 * Draws the editing view and converts between view pixels and image pixels. setBitmaps and
 * onSizeChanged fit the picture to the view, and handleZoomTouch then changes scale, left and top,
 * which all conversions and onDraw share. The cursor is kept in view pixels, and the getters turn
 * it into image pixels for the tools. The mode setters only store values, so callers must
 * invalidate to redraw.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the working bitmap, fitted and centred, then panned and zoomed by handleZoomTouch. Restore
 * mode shows the original faintly beneath it; modes 5 to 8 show the markers half-transparent above
 * it; every mode but the zoom modes 4 and 8 shows the cursor circle. Modes: 1 auto, 2 manual,
 * 3 repair, 4 zoom, 5 keep, 6 remove, 7 unselect, 8 extractor zoom.
 */
public class EraserImageView extends View {

    private Bitmap workingBitmap;
    private Bitmap markerBitmap;
    private Bitmap originalBitmap;
    private int mode;
    private boolean restoreMode;

    // A view point is (left + imageX * scale, top + imageY * scale).
    private double scale = 1;
    private double left, top;

    private double cursorX, cursorY;
    /**
     * Only stored; it takes effect at the next moveCursor and does not move the cursor already
     * shown.
     */
    private double cursorOffsetDip;
    private double cursorWidthDip;

    private int lastPointerCount;
    private double lastFocusX, lastFocusY, lastSpan;

    private final float density;
    private final Paint originalPaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final Paint cursorPaint = new Paint();

    public EraserImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        originalPaint.setAlpha(64);
        markerPaint.setAlpha(128);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setAntiAlias(true);
    }

    void setBitmaps(Bitmap working, Bitmap markers) {
        workingBitmap = working;
        markerBitmap = markers;
        fitImage();
        invalidate();
    }

    void setOriginalBitmap(Bitmap original) {
        originalBitmap = original;
        invalidate();
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setRestoreMode(boolean restoreMode) {
        this.restoreMode = restoreMode;
    }

    void setCursorOffsetDip(double offsetDip) {
        cursorOffsetDip = offsetDip;
    }

    void setCursorWidthDip(double widthDip) {
        cursorWidthDip = widthDip;
    }

    /** The cursor stands the offset above the finger. */
    void moveCursor(double touchX, double touchY) {
        cursorX = touchX;
        // An offset of 50 dip at density 2 puts the cursor 100 px above the touch.
        cursorY = touchY - cursorOffsetDip * density;
    }

    double getCursorPointXOnImage() {
        // Inverts viewX = left + imageX * scale: left 40, scale 2 and cursorX 240 give image x
        // 100.
        return (cursorX - left) / scale;
    }

    double getCursorPointYOnImage() {
        return (cursorY - top) / scale;
    }

    double getCursorRadiusOnImage() {
        // The width is a diameter in dip: 40 dip at density 2 is 80 px, which is a 40 px radius,
        // and at scale 4 a radius of 10 image pixels.
        return cursorWidthDip * density / 2 / scale;
    }

    /** The image pixels in view, or null before there is a picture. */
    Rect getVisibleRectOnImage() {
        if (workingBitmap == null) {
            return null;
        }
        int width = workingBitmap.getWidth();
        int height = workingBitmap.getHeight();
        // Edges are rounded outward and clamped to the bitmap: left -50, scale 2, view width 400
        // and bitmap width 300 give x from 25 to 225.
        return new Rect(
                clamp(Math.floor(-left / scale), width),
                clamp(Math.floor(-top / scale), height),
                clamp(Math.ceil((getWidth() - left) / scale), width),
                clamp(Math.ceil((getHeight() - top) / scale), height));
    }

    private static int clamp(double value, int max) {
        return (int) Math.max(0, Math.min(max, value));
    }

    /**
     * One finger pans, two pinch: the image point under the fingers' centre follows it, scaled by
     * the change of their distance. A change in the number of fingers starts over from there.
     */
    boolean handleZoomTouch(MotionEvent ev) {
        int count = ev.getPointerCount();
        double focusX = 0, focusY = 0;
        for (int i = 0; i < count; i++) {
            focusX += ev.getX(i) / count;
            focusY += ev.getY(i) / count;
        }
        // Only the first two pointers set the span; one finger gives 0, so the scale stays and the
        // move is a pan.
        double span = (count > 1) ? Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1)) : 0;

        // Only a MOVE with the same finger count as the last event changes the view; other events
        // just record the state, so adding or lifting a finger does not make the image jump.
        if ((ev.getActionMasked() == MotionEvent.ACTION_MOVE) && (count == lastPointerCount)) {
            double newScale = ((span > 0) && (lastSpan > 0)) ? scale * span / lastSpan : scale;
            // Keeps the image point that was under the old focus under the new one: for a span
            // going from 100 to 150 at scale 2, a point 60 px right of the old left ends up 90 px
            // right of the new left, which is set 90 px left of the new focus.
            left = focusX - (lastFocusX - left) * newScale / scale;
            top = focusY - (lastFocusY - top) * newScale / scale;
            scale = newScale;
            invalidate();
        }
        lastPointerCount = count;
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = span;
        return true;
    }

    private void fitImage() {
        if ((workingBitmap == null) || (getWidth() == 0)) {
            return;
        }
        // The smaller ratio fits the whole picture: 100 x 80 in a 1080 x 1920 view gives scale
        // 10.8, left 0 and top (1920 - 864) / 2 = 528.
        scale = Math.min((double) getWidth() / workingBitmap.getWidth(),
                (double) getHeight() / workingBitmap.getHeight());
        left = (getWidth() - workingBitmap.getWidth() * scale) / 2;
        top = (getHeight() - workingBitmap.getHeight() * scale) / 2;
        cursorX = getWidth() / 2.0;
        cursorY = getHeight() / 2.0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits on any size change, which drops pan and zoom and recentres the cursor.
        fitImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (workingBitmap == null) {
            return;
        }
        canvas.save();
        canvas.translate((float) left, (float) top);
        canvas.scale((float) scale, (float) scale);
        if (restoreMode && (originalBitmap != null)) {
            // Drawn first, so the faint original shows through where the working bitmap is erased.
            canvas.drawBitmap(originalBitmap, 0, 0, originalPaint);
        }
        canvas.drawBitmap(workingBitmap, 0, 0, null);
        if (mode >= 5) {
            canvas.drawBitmap(markerBitmap, 0, 0, markerPaint);
        }
        canvas.restore();
        // Drawn after restore, in view pixels, so the circle and its 2 dip stroke keep their
        // screen size at any zoom.
        if ((mode != 4) && (mode != 8)) {
            canvas.drawCircle((float) cursorX, (float) cursorY, (float) (cursorWidthDip * density / 2), cursorPaint);
        }
    }
}
