/*
 * Runs an image cutout editor. The user can erase pixels by hand, erase by a flood fill at the
 * cursor, or draw keep and remove markers that a native watershed routine turns into a cut; the
 * repair tool paints original pixels back. onTouch sends each touch on the image view, according
 * to the selected tool button, to draws on eraserCanvas, extractorCanvas or the overlay, and sends
 * pinch and zoom gestures to the view's own handler. Each finished stroke pushes a bitmap copy to
 * the front of an undo key list and into an LRU cache, with index 0 holding the current state.
 * Saving, loading, flood fill, preview refresh and the first-resume restore are handed to task
 * objects built with this activity.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.perfect.image.cut.orliz.R;

import java.util.ArrayList;

public class EraserActivity extends BaseActivity implements OnClickListener, OnTouchListener {
    
    static {
        // Runs once when the class initializes, so both native methods below are bound before any
        // instance can call them.
        System.loadLibrary("eraser"); 
    }
    
    /**
     * Takes the image and the marker bitmap as ARGB int arrays of width*height each; runWaterShed
     * copies the image array back into workingBitmap after the call and stores the boolean result
     * in waterShedDone.
     */
    private native boolean nativeWaterShed(int[] imgPtr, int[] markerPtr, int width, int height);
    
    final native void nativeFloodFill(int[] imgPtr, int width, int depth, int x, int y);

    long initialDelay = 10;

    /**
     * Unedited source pixels: the repair tool copies from it through srcInPaint, and the view
     * shows it as its original bitmap outside the extractor.
     */
    Bitmap originalBitmap;
    /**
     * The edited image; eraser snapshots are copies of it, and eraserCanvas is where strokes, undo
     * and redo draw.
     */
    Bitmap workingBitmap;
    Canvas eraserCanvas;
    Bitmap overlayBitmap;
    Canvas overlayCanvas;
    Bitmap extractorBitmap;
    Canvas extractorCanvas;
    
    Paint markerPaint;
    Paint clearPaint;
    Paint overlayPaint;
    Paint repairPaint;
    Paint srcInPaint;
    Paint srcPaint;
    Rect clipRect;
    
    /**
     * Copy of workingBitmap taken when the extractor is entered; it is the watershed input and the
     * view's original bitmap while the extractor is active.
     */
    Bitmap snapshotBitmap = null;
    /**
     * Cleared on every touch of the image view and on every click except the auto button.
     */
    boolean autoRequested = false;
    /**
     * True between entering the extractor in selectTool and exitExtractorMode; while it is set,
     * the eraser undo and redo buttons stay disabled.
     */
    boolean extractorActive = false;
    /**
     * Set from the watershed result; exitExtractorMode saves an eraser snapshot only when it is
     * true, then resets it.
     */
    boolean waterShedDone = false;
    private boolean loaded = false;
    
    double lastX, lastY;
    double strokeWidth;
    double imageRight, imageBottom;
    
    double eraserWidthDip;
    double autoThreshold;
    int selectedEraserButtonId;
    int selectedExtractorButtonId;

    /**
     * Each list holds cache keys with the newest first; index 0 of an undo list is the state now
     * on screen, and redo lists hold the states popped by undo.
     */
    ArrayList<String> eraserUndoList, eraserRedoList, extractorUndoList,extractorRedoList;
    /**
     * Holds snapshot bitmaps by key; on a miss, the code reads the bitmap back from the cache file
     * for that key.
     */
    LruCache<String, Bitmap> bitmapCache;

    FrameLayout backgroundFrame;
    EraserImageView eraserImageView;

    LinearLayout extractorPanel;

    Button extractorKeepButton;
    Button extractorRemoveButton;
    Button extractorUnselectButton;
    Button extractorZoomButton;

    Button extractorUndoButton;
    Button extractorRedoButton;

    TextView seekBarTitle;
    SeekBar seekBar;
    TextView seekBarValue;
    TextView offsetSeekBarTitle;
    SeekBar offsetSeekBar;
    
    Button backgroundColorButton;
    
    Button undoButton;
    Button redoButton;
    Button extractorButton;
    Button autoButton;
    Button manualButton;
    Button repairButton;
    Button zoomButton;
    
    Button titleAndBackButton;
    Button doneButton;
    
    private void selectExtractorMode(int viewId) {
    	
    	// Keep and remove draw with SRC so a stroke replaces earlier marker pixels instead of
    	// blending with them: blue for keep, red for remove.
    	if (viewId == extractorKeepButton.getId()) {
            selectedExtractorButtonId = viewId;
            extractorKeepButton.setSelected(true);
            extractorRemoveButton.setSelected(false);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
            eraserImageView.setMode(5);
            markerPaint.setColor(Color.BLUE);
            markerPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));
            eraserImageView.setRestoreMode(true);
            setSeekBarsEnabled(true);
        } else if (viewId == extractorRemoveButton.getId()) {
        	selectedExtractorButtonId = viewId;
        	extractorKeepButton.setSelected(false);
        	extractorRemoveButton.setSelected(true);
            extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(false);
        	eraserImageView.setMode(6);
			markerPaint.setColor(Color.RED);
        	markerPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));
        	eraserImageView.setRestoreMode(false);
            setSeekBarsEnabled(true);
        } else if (viewId == extractorUnselectButton.getId()) {
        	selectedExtractorButtonId = viewId;
        	extractorKeepButton.setSelected(false);
        	extractorRemoveButton.setSelected(false);
        	extractorUnselectButton.setSelected(true);
            extractorZoomButton.setSelected(false);
        	eraserImageView.setMode(7);
        	// Unselect keeps the current colour and restore flag and only switches the marker
        	// paint to CLEAR, so its strokes wipe marker pixels back to transparent.
        	markerPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            setSeekBarsEnabled(true);
        } else if (viewId == extractorZoomButton.getId()) {
        	selectedExtractorButtonId = viewId;
        	extractorKeepButton.setSelected(false);
        	extractorRemoveButton.setSelected(false);
        	extractorUnselectButton.setSelected(false);
            extractorZoomButton.setSelected(true);
        	// Zoom mode draws no stroke, so the size and offset bars are disabled.
        	eraserImageView.setMode(8);
        	setSeekBarsEnabled(false);
        }
	}
    
    private void setSeekBarsEnabled(boolean enabled) {
        seekBarTitle.setEnabled(enabled);
        seekBarValue.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        offsetSeekBarTitle.setEnabled(enabled);
        offsetSeekBar.setEnabled(enabled);
	}

	private final String undoEraserKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
    private final String redoEraserKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
    private final String undoExtractorKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
    private final String redoExtractorKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
    private final String eraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
    private final String autoThresholdKey = "KEY_OF_AUTO_THRESHOLD";    
    private final String eraserButtonIdKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
    private final String extractorButtonIdKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";
    
    private void updateEraserUndoButtons(boolean enabled) {
        
        if (!enabled) {
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
            return;
        }

        // Undo needs at least two entries because index 0 is the current state. With keys [c, b,
        // a] the button reads "2" and is enabled; with [a] alone there is nothing earlier to show.
        if ((eraserUndoList.size() > 1) && !extractorActive) {
            undoButton.setEnabled(true);
            undoButton.setText("" + (eraserUndoList.size() - 1));
        } else {
        	undoButton.setEnabled(false);
        	undoButton.setText(getText(R.string.undo));
        }

        if ((eraserRedoList.size() > 0) && !extractorActive) {
            redoButton.setEnabled(true);
            redoButton.setText("" + eraserRedoList.size());
        } else {
        	redoButton.setEnabled(false);
        	redoButton.setText(getText(R.string.redo));
        }
    }
    
	private void setExtractorPanelVisible(boolean visible) {

		if (visible) {
			extractorPanel.setVisibility(View.VISIBLE);
		} else {
			extractorPanel.setVisibility(View.INVISIBLE);
		}
	}

    private void updateExtractorUndoButtons(boolean enabled) {
        
        if (!enabled) {
            extractorUndoButton.setEnabled(false);
            extractorRedoButton.setEnabled(false);
            return;
        }

        if (extractorUndoList.size() > 1) {
            extractorUndoButton.setEnabled(true);
            extractorUndoButton.setText("" + (extractorUndoList.size() - 1));
        } else {
        	extractorUndoButton.setEnabled(false);
        	extractorUndoButton.setText(getText(R.string.undo));
        }

        if (extractorRedoList.size() > 0) {
            extractorRedoButton.setEnabled(true);
            extractorRedoButton.setText("" + extractorRedoList.size());
        } else {
        	extractorRedoButton.setEnabled(false);
        	extractorRedoButton.setText(getText(R.string.redo));
        }
    }

    // Drops the newest eraser snapshot and shows the previous one
    static void revertLatestEraserSnapshot(EraserActivity activity) {

        // Shows the state at index 1 and then drops index 0, so, unlike undo, the removed key goes
        // to no redo list and DiscardSnapshotTask receives it.
        if (activity.eraserUndoList.size() > 1) {
            String cacheKey = activity.eraserUndoList.get(1);
            Bitmap tmpBitmap = activity.bitmapCache.get(cacheKey);
            if (tmpBitmap == null) {
            	tmpBitmap = CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(activity, cacheKey));
            	activity.bitmapCache.put(cacheKey, tmpBitmap);
            }

            // The canvas is cleared first because the snapshot has transparent pixels; drawing it
            // over the current pixels would leave erased areas filled where the snapshot is
            // transparent.
            activity.eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
            activity.eraserCanvas.drawBitmap(tmpBitmap, 0, 0, null);
            String removedKey = activity.eraserUndoList.remove(0);
            new DiscardSnapshotTask(activity, removedKey).execute();
        }
    }

    /**
     * Static entry points that rerun the button update with enabled true, so the counts and states
     * are worked out again from the current lists.
     */
    static void enableEraserUndoButtons(EraserActivity activity) {
    	activity.updateEraserUndoButtons(true);
    }

    static void enableExtractorUndoButtons(EraserActivity activity) {
    	activity.updateExtractorUndoButtons(true);
    }

    final void saveEraserSnapshot() {
    	
    	// Buttons stay disabled from here until something calls the enable path, so no undo can
    	// run while the new key is being saved.
    	updateEraserUndoButtons(false);
    	// A mutable copy is stored so that later strokes on workingBitmap do not change the saved
    	// state.
    	Bitmap tmpBitmap = workingBitmap.copy(Config.ARGB_8888, true);
    	String cacheKey = CacheFileUtil.newCacheKey();
    	eraserUndoList.add(0, cacheKey);
    	bitmapCache.put(cacheKey, tmpBitmap);
    	new SaveEraserSnapshotTask(this, tmpBitmap, cacheKey).execute();
    }
    
    void restoreEraserState() {
    	
        // Redraws the newest snapshot over the canvas. A pinch that starts within five move events
        // uses it to discard the stroke just begun.
        if (eraserUndoList.size() > 0) {
            String cacheKey = eraserUndoList.get(0);
            Bitmap tmpBitmap = bitmapCache.get(cacheKey);
            if (tmpBitmap == null) {
            	tmpBitmap = CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(this, cacheKey));
            	bitmapCache.put(cacheKey, tmpBitmap);
            }

            eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
            eraserCanvas.drawBitmap(tmpBitmap, 0, 0, null);
            eraserImageView.invalidate();
        }
    }
    
    void saveExtractorSnapshot() {
    	
    	updateExtractorUndoButtons(false);
    	Bitmap tmpBitmap = extractorBitmap.copy(Config.ARGB_8888, true);
    	String cacheKey = CacheFileUtil.newCacheKey();
    	bitmapCache.put(cacheKey, tmpBitmap);
    	extractorUndoList.add(0, cacheKey);
    	new SaveExtractorSnapshotTask(this, tmpBitmap, cacheKey).execute();
    }
    
    private void restoreExtractorState() {
    	
        if (extractorUndoList.size() > 0) {
            String cacheKey = extractorUndoList.get(0);
            Bitmap tmpBitmap = bitmapCache.get(cacheKey);
            if (tmpBitmap == null) {
            	tmpBitmap = CacheFileUtil.decodeBitmap(CacheFileUtil.getCacheFile(this, cacheKey));
            	bitmapCache.put(cacheKey, tmpBitmap);
            }

            extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
            extractorCanvas.drawBitmap(tmpBitmap, 0, 0, null);
            eraserImageView.invalidate();
        }
    }
    
    /**
     * Hands the watershed preview to a task built with this activity after every change to the
     * marker bitmap.
     */
    private void refreshExtractorPreview() {
    	
    	new RefreshExtractorTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        
        // Any button other than auto clears the pending auto flag before the click is handled.
        if (v.getId() != R.id.eraserAutoButton) {
            autoRequested = false;
        }
        
        switch (v.getId()) {

        case R.id.eraserUndoButton:
            // Example: with undo [c, b, a] and redo [], undo draws b, moves c to the front of
            // redo, and leaves undo [b, a] and redo [c].
            if (eraserUndoList.size() > 1) {
            	updateEraserUndoButtons(false);

                String cacheKey = eraserUndoList.get(1);
                Bitmap tmpBitmap = bitmapCache.get(cacheKey);
	            if (tmpBitmap != null) {
	                eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
	                eraserCanvas.drawBitmap(tmpBitmap, 0, 0, null);
	                eraserImageView.invalidate();
	                
	            	cacheKey = eraserUndoList.get(0);
	                eraserRedoList.add(0, cacheKey);
	                eraserUndoList.remove(cacheKey);
	                
	            	updateEraserUndoButtons(true);
	            } else {
	            	// When b is not cached, the draw and the list moves are left to
	            	// LoadEraserUndoTask with that key, and the buttons stay disabled meanwhile.
	            	new LoadEraserUndoTask(this, cacheKey).execute();
	            }
            }
            break;

        case R.id.eraserRedoButton:
            if (eraserRedoList.size() > 0) {
            	updateEraserUndoButtons(false);

                // Redo draws the newest redo entry and moves its key back to the front of undo, so
                // that state becomes index 0 again.
                String cacheKey = eraserRedoList.get(0);
                Bitmap tmpBitmap = bitmapCache.get(cacheKey);
	            if (tmpBitmap != null) {
	                eraserCanvas.drawColor(Color.BLACK, Mode.CLEAR);
	                eraserCanvas.drawBitmap(tmpBitmap, 0, 0, null);
	                eraserImageView.invalidate();
	                
	                eraserUndoList.add(0, cacheKey);
	                eraserRedoList.remove(cacheKey);

	                updateEraserUndoButtons(true);
	            } else {
	            	new LoadEraserRedoTask(this, cacheKey).execute();
	            }
            }
            break;

        case R.id.eraserExtractorUndoButton:
            if (extractorUndoList.size() > 1) {
            	updateExtractorUndoButtons(false);

                String cacheKey = extractorUndoList.get(1);
                Bitmap tmpBitmap = bitmapCache.get(cacheKey);
	            if (tmpBitmap != null) {
	                extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
	                extractorCanvas.drawBitmap(tmpBitmap, 0, 0, null);
	                eraserImageView.invalidate();
	                
	            	cacheKey = extractorUndoList.get(0);
	                extractorRedoList.add(0, cacheKey);
	                extractorUndoList.remove(cacheKey);
	                
	            	updateExtractorUndoButtons(true);
	            	// Extractor undo and redo also rerun the watershed preview after the marker
	            	// bitmap changes.
	            	refreshExtractorPreview();
	            } else {
	            	new LoadExtractorUndoTask(this, cacheKey).execute();
	            }
            }
            break;

        case R.id.eraserExtractorRedoButton:
            if (extractorRedoList.size() > 0) {
            	updateExtractorUndoButtons(false);

                String cacheKey = extractorRedoList.get(0);
                Bitmap tmpBitmap = bitmapCache.get(cacheKey);
	            if (tmpBitmap != null) {
	                extractorCanvas.drawColor(Color.BLACK, Mode.CLEAR);
	                extractorCanvas.drawBitmap(tmpBitmap, 0, 0, null);
	                eraserImageView.invalidate();
	                
	                extractorUndoList.add(0, cacheKey);
	                extractorRedoList.remove(cacheKey);

	                updateExtractorUndoButtons(true);
	            	refreshExtractorPreview();
	            } else {
	            	new LoadExtractorRedoTask(this, cacheKey).execute();
	            }
            }
            break;
            
        case R.id.eraserExtractorKeepButton:
        case R.id.eraserExtractorRemoveButton:
        case R.id.eraserExtractorUnselectButton:
        case R.id.eraserExtractorZoomButton:
        	// The four extractor sub-buttons share one path: selectExtractorMode sets paint, view
        	// mode and selection, and the view is redrawn.
        	selectExtractorMode(v.getId());
        	eraserImageView.invalidate();
        	break;
        	
        case R.id.eraserExtractorButton:
            selectTool(v.getId(), selectedExtractorButtonId);
            break;
        case R.id.eraserAutoButton:
        case R.id.eraserManualButton:
        case R.id.eraserRepairButton:
        case R.id.eraserZoomButton:
            if (extractorActive) {
                // If nothing has been marked (only the entry state in undo and an empty redo), the
                // extractor is left without asking, since no work would be lost.
                if ((extractorUndoList.size() < 2) && (extractorRedoList.size() == 0)) {
                    exitExtractorMode();
                    selectTool(v.getId(), selectedExtractorButtonId);
                    break;
                }

                // Otherwise a dialog asks first; ExitExtractorListener receives the clicked view
                // so the chosen tool can be applied after leaving.
                ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AppAlertDialog );  
                new AlertDialog.Builder(ctw)
                    .setTitle(getResources().getText(R.string.dialog_title_exit_extractor))
                    .setMessage(getResources().getText(R.string.dialog_message_exit_extractor))
                    .setPositiveButton(getResources().getText(R.string.exit_extractor), new ExitExtractorListener(this, v))
                    .setNegativeButton(getResources().getText(R.string.cancel), new CancelExitListener(this))
                    .show()
                    ;

            } else {
                selectTool(v.getId(), selectedExtractorButtonId);
            }
            break;
        }
    }

    final void selectTool(int viewId, int selectedId) {
    	
        // selectedId is used only by the extractor branch, to restore the last chosen extractor
        // sub-mode.
        if (viewId == extractorButton.getId()) {
            extractorButton.setSelected(true);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
            // Setup runs only on the first entry while the extractor is inactive; later clicks on
            // the extractor button only reshow the panel and reapply the sub-mode.
            if (!extractorActive) {
                extractorActive = true;
            	seekBarTitle.setText(getResources().getString(R.string.marker_size));
                seekBar.setProgress((int) eraserWidthDip);
            	updateSeekBarText();

            	updateEraserUndoButtons(false);

        	    // The snapshot is copied only when none exists; RefreshEraserTask drops it after
        	    // the extractor is left, so the next entry copies the picture as it is then.
        	    if (snapshotBitmap == null) {
	                snapshotBitmap = workingBitmap.copy(Config.ARGB_8888, true);
	            }
	            
	            // The view now takes the snapshot as its original bitmap, so markers are drawn
	            // over the picture as it was on entry.
	            eraserImageView.setOriginalBitmap(snapshotBitmap);
            }
            setExtractorPanelVisible(true);
        	selectExtractorMode(selectedId);
        } else if (viewId == autoButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(true);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
        	// The auto tool reuses the same seek bar for its threshold; the other tools load the
        	// shared width in dip.
        	seekBarTitle.setText(getResources().getString(R.string.auto_threshold));
            seekBar.setProgress((int) autoThreshold);
        	updateSeekBarText();

            eraserImageView.setMode(1);
            eraserImageView.setRestoreMode(false);
            setSeekBarsEnabled(true);
            setExtractorPanelVisible(false);
        } else if (viewId == manualButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(true);
            repairButton.setSelected(false);
            zoomButton.setSelected(false);
        	seekBarTitle.setText(getResources().getString(R.string.manual_size));
            seekBar.setProgress((int) eraserWidthDip);
        	updateSeekBarText();

            eraserImageView.setMode(2);
            eraserImageView.setRestoreMode(false);
            setSeekBarsEnabled(true);
            setExtractorPanelVisible(false);
        } else if (viewId == repairButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(true);
            zoomButton.setSelected(false);
        	seekBarTitle.setText(getResources().getString(R.string.repair_size));
            seekBar.setProgress((int) eraserWidthDip);
        	updateSeekBarText();

            eraserImageView.setMode(3);
            eraserImageView.setRestoreMode(true);
            setSeekBarsEnabled(true);
            setExtractorPanelVisible(false);
        } else if (viewId == zoomButton.getId()) {
            extractorButton.setSelected(false);
            autoButton.setSelected(false);
            manualButton.setSelected(false);
            repairButton.setSelected(false);
            zoomButton.setSelected(true);
            eraserImageView.setMode(4);
            setSeekBarsEnabled(false);
            setExtractorPanelVisible(false);
        }
        eraserImageView.invalidate();
    }

	final void updateBackgroundDrawable() {
	    Resources resources = getResources();
	    // The button shows the opposite checker pattern, so it previews what a tap would switch
	    // to.
	    if (brightBackground) {
	        backgroundFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_bright));
	        backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
	                0, R.drawable.transparent_2x2_r_dark, 0, 0);
	    } else {
	        backgroundFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_dark));
	        backgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(
	                0, R.drawable.transparent_2x2_r_bright, 0, 0);
	    }
	}
    
	final void updateSeekBarText() {
	    int progress = seekBar.getProgress();
	    // A single-digit value gets a leading space so the label keeps two characters: 7 shows as
	    // " 7" and 15 as "15".
	    if (progress < 10) {
	        seekBarValue.setText(" " + progress);
	    } else {
	        seekBarValue.setText(String.valueOf(progress));
	    }
	}

	final void exitExtractorMode() {
		
        extractorActive = false;
        // A successful watershed changed workingBitmap, so that result is pushed as a new eraser
        // undo state before the buttons are refreshed.
        if (waterShedDone) {
        	waterShedDone = false;
        	saveEraserSnapshot();
        }
        updateEraserUndoButtons(true);
        // The view goes back to originalBitmap, and RefreshEraserTask takes over the rest of the
        // exit work.
        eraserImageView.setOriginalBitmap(originalBitmap);
        new RefreshEraserTask(this).execute();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);

    	com.squareup.picasso.u.a().a(this, "YOUR_PLACEMENT_ID");

    	// Creates a 50dp banner ad and adds it to the container in the layout before the first
    	// load request.
    	fbAdView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.fb_banner);
        adContainer.addView(fbAdView);
        // Request an ad
        fbAdView.loadAd();

        titleAndBackButton = findViewById(R.id.eraserTitleAndBackButton);
        
        offsetSeekBar = findViewById(R.id.eraserOffsetSeekBar);
        offsetSeekBarTitle = findViewById(R.id.eraserOffsetSeekBarTitleTextView);
        
        Button helpButton = findViewById(R.id.eraserHelpButton);
        doneButton = findViewById(R.id.eraserDoneButton);
        titleAndBackButton.setOnClickListener(new TitleBackClickListener(this));
        // The back and done buttons get listeners but are left non-clickable here.
        titleAndBackButton.setClickable(false);
        helpButton.setOnClickListener(new HelpClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));
        doneButton.setClickable(false);
        
        backgroundFrame = findViewById(R.id.eraserFrameLayout);
        backgroundColorButton = findViewById(R.id.eraserBackgroundColorButton);
        backgroundColorButton.setOnClickListener(new BackgroundToggleListener(this));
        brightBackground = true;

        if (savedInstanceState != null) {
        	brightBackground = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackgroundDrawable();

        eraserImageView = findViewById(R.id.eraserImageView);
        eraserImageView.setOnTouchListener(this);
        
        extractorPanel = findViewById(R.id.eraserExtractorPanel);
        extractorKeepButton = findViewById(R.id.eraserExtractorKeepButton);
        extractorRemoveButton = findViewById(R.id.eraserExtractorRemoveButton);
        extractorUnselectButton = findViewById(R.id.eraserExtractorUnselectButton);
        extractorZoomButton = findViewById(R.id.eraserExtractorZoomButton);
        extractorUndoButton = findViewById(R.id.eraserExtractorUndoButton);
        extractorRedoButton = findViewById(R.id.eraserExtractorRedoButton);
        extractorKeepButton.setOnClickListener(this);
        extractorRemoveButton.setOnClickListener(this);
        extractorUnselectButton.setOnClickListener(this);
        extractorZoomButton.setOnClickListener(this);
        extractorUndoButton.setOnClickListener(this);
        extractorRedoButton.setOnClickListener(this);
        extractorKeepButton.setSelected(false);
        extractorRemoveButton.setSelected(false);
        extractorUnselectButton.setSelected(false);
        extractorZoomButton.setSelected(false);

        seekBarTitle = findViewById(R.id.eraserSeekBarTitleTextView);
        seekBar = findViewById(R.id.eraserSeekBar);
        seekBarValue = findViewById(R.id.eraserSeekBarValueTextView);

        undoButton = findViewById(R.id.eraserUndoButton);
        redoButton = findViewById(R.id.eraserRedoButton);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        extractorButton = findViewById(R.id.eraserExtractorButton);
        autoButton = findViewById(R.id.eraserAutoButton);
        manualButton = findViewById(R.id.eraserManualButton);
        repairButton = findViewById(R.id.eraserRepairButton);
        zoomButton = findViewById(R.id.eraserZoomButton);
        extractorButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        extractorButton.setSelected(false);
        autoButton.setSelected(false);
        manualButton.setSelected(false);
        repairButton.setSelected(false);
        zoomButton.setSelected(false);

        markerPaint = new Paint();
        markerPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));
        markerPaint.setStrokeCap(Paint.Cap.ROUND);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(Color.BLUE);

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setAntiAlias(true);

        overlayPaint = new Paint();
        // Each output channel is 255 times the source alpha plus 0, clamped to 255. Any pixel with
        // alpha 1 or more becomes opaque white and fully transparent pixels stay transparent, so
        // the overlay becomes a mask of the visible area of workingBitmap.
        overlayPaint.setColorFilter(
            new ColorMatrixColorFilter(new ColorMatrix(
                new float[] { 0, 0, 0, 255, 0,
                              0, 0, 0, 255, 0,
                              0, 0, 0, 255, 0,
                              0, 0, 0, 255, 0,
                }
          )));

        repairPaint = new Paint();
        repairPaint.setColor(Color.WHITE);
        repairPaint.setStrokeCap(Paint.Cap.ROUND);
        repairPaint.setStrokeJoin(Paint.Join.ROUND);
        repairPaint.setAntiAlias(true);

        srcInPaint = new Paint();
        // SRC_IN keeps source pixels only where the destination already has alpha; the repair step
        // uses this to fill the mask with original pixels.
        srcInPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(Mode.SRC));

        clipRect = new Rect();
        
        // Starts the cursor offset at its maximum of 90 dip and passes it to the view before the
        // listener is attached.
        offsetSeekBar.setMax(90);
        offsetSeekBar.setProgress(90);
        eraserImageView.setCursorOffsetDip(offsetSeekBar.getProgress());
        offsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));

        // The shared size and threshold bar runs from 0 to 50; selectTool loads it with
        // eraserWidthDip or autoThreshold.
        seekBar.setMax(50);
        seekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));

        // The cache gets a quarter of the heap still free. Example: max 256 MB with 56 MB in use
        // leaves 200 MB, so the cache gets 50 MB.
        Runtime rt = Runtime.getRuntime();
        long usedHeapMemory = rt.totalMemory() - rt.freeMemory();
        long availableHeapMemory = rt.maxMemory() - usedHeapMemory;
        final int cacheSizeBytes = (int)(availableHeapMemory / 4);
        bitmapCache = new BitmapLruCache(this, cacheSizeBytes);

        // After recreation the undo and redo key lists come back from the bundle; they are the
        // same keys the cache and the cache files use.
        if (savedInstanceState != null) {
            eraserUndoList = savedInstanceState.getStringArrayList(undoEraserKey);
            eraserRedoList = savedInstanceState.getStringArrayList(redoEraserKey);
        } else {
            eraserUndoList = new ArrayList<String>();
            eraserRedoList = new ArrayList<String>();
        }
        updateEraserUndoButtons(false);

        if (savedInstanceState != null) {
            extractorUndoList = savedInstanceState.getStringArrayList(undoExtractorKey);
            extractorRedoList = savedInstanceState.getStringArrayList(redoExtractorKey);
        } else {
            extractorUndoList = new ArrayList<String>();
            extractorRedoList = new ArrayList<String>();
        }
        updateExtractorUndoButtons(false);

        // Defaults only: onRestoreInstanceState runs after onCreate and replaces the width and
        // threshold with the saved values.
        eraserWidthDip = 15.0;
        autoThreshold = 25.0;
        if (savedInstanceState != null) {
        	selectedEraserButtonId = savedInstanceState.getInt(eraserButtonIdKey);
        	selectedExtractorButtonId = savedInstanceState.getInt(extractorButtonIdKey);
        } else {
        	selectedEraserButtonId = manualButton.getId();
        	selectedExtractorButtonId = extractorKeepButton.getId();
        }
        
        // All bars start disabled; selectTool enables them when a drawing tool is chosen.
        setSeekBarsEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(undoEraserKey, eraserUndoList);
        outState.putStringArrayList(redoEraserKey, eraserRedoList);
        outState.putStringArrayList(undoExtractorKey, extractorUndoList);
        outState.putStringArrayList(redoExtractorKey, extractorRedoList);
        outState.putDouble(eraserWidthKey, eraserWidthDip);
        outState.putDouble(autoThresholdKey, autoThreshold);
        outState.putBoolean("KEY_OF_IS_BRIGHT", brightBackground);
        
        // Manual is the fallback when no tool button is selected; keep is the fallback for the
        // extractor sub-mode, matching the defaults in onCreate.
        int outId = manualButton.getId();
        if (extractorButton.isSelected()) {
        	outId = extractorButton.getId();
        } else if (autoButton.isSelected()) {
        	outId = autoButton.getId();
        } else if (repairButton.isSelected()) {
        	outId = repairButton.getId();
        } else if (zoomButton.isSelected()) {
        	outId = zoomButton.getId();
        }
        outState.putInt(eraserButtonIdKey, outId);
        
        int outSubId = extractorKeepButton.getId();
        if (extractorRemoveButton.isSelected()) {
        	outSubId = extractorRemoveButton.getId();
        } else if (extractorUnselectButton.isSelected()) {
        	outSubId = extractorUnselectButton.getId();
        } else if (extractorZoomButton.isSelected()) {
        	outSubId = extractorZoomButton.getId();
        }
        outState.putInt(extractorButtonIdKey, outSubId);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits RestoreStateTask to the first resume of this instance, so returning from
        // the background does not reload the state.
        if (!loaded) {
            loaded = true;
            new RestoreStateTask(this).execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        try {
	        eraserWidthDip = savedInstanceState.getDouble(eraserWidthKey);
	        autoThreshold = savedInstanceState.getDouble(autoThresholdKey);
        } catch (Exception ex) {
        	// keep the initial values
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never closes the screen directly; it opens the stop-editing dialog, and the key is
        // reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmStopEditing();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void confirmStopEditing() {

        ContextThemeWrapper ctw = new ContextThemeWrapper( this, R.style.AppAlertDialog );  
        new AlertDialog.Builder(ctw)
            .setTitle(getResources().getText(R.string.dialog_title_stop_editing))
            .setMessage(getResources().getText(R.string.dialog_message_stop_editing))
            .setPositiveButton(getResources().getText(R.string.stop_editing), new StopEditingListener(this))
            .setNegativeButton(getResources().getText(R.string.cancel), new CancelStopListener(this))
            .show()
            ;
        
    }

    /**
     * pinching is true from the moment a second pointer appears until the next ACTION_UP.
     * touchMoveCount counts move events since the last ACTION_DOWN.
     */
    boolean pinching = false;
    int touchMoveCount = 0;
    boolean brightBackground = true;

	final boolean runWaterShed() {
		
	    // The marker and working bitmaps are read and written with the snapshot's width and
	    // height, so all three must share those sizes.
	    int w = snapshotBitmap.getWidth();
	    int h = snapshotBitmap.getHeight();
	    int pixels[] = new int[w * h];
	    int markers[] = new int[w * h];
	    snapshotBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	    extractorBitmap.getPixels(markers, 0, w, 0, 0, w, h);
	    boolean result = nativeWaterShed(pixels, markers, w, h);
	    workingBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	    waterShedDone = result;
	    return result;
	}

	final void floodFillAtCursor() {
		
	    int x = (int) eraserImageView.getCursorPointXOnImage();
	    int y = (int) eraserImageView.getCursorPointYOnImage();
	    
	    // Returns with nothing done when the view reports no visible rectangle, or one with zero
	    // width or height.
	    Rect onImageRect = eraserImageView.getVisibleRectOnImage();
	    if (onImageRect != null) {
		    int left = onImageRect.left;
		    int top = onImageRect.top;
		    int right = onImageRect.right;
		    int roiWidth = right - left;
		    int bottom = onImageRect.bottom;
		    int roiHeight = bottom - top;
		    
		    if ((roiWidth == 0) || (roiHeight == 0)) {
		    	return;
		    }
		    
			// The cursor must lie strictly inside the visible rectangle. For left 0 and right 100,
			// x must be 1 to 99, because the pre-decrement turns right into 99 after roiWidth was
			// already taken as 100.
			if ((x <= left) || (y <= top) || (x > --right) || (y > --bottom)) {
		    	return;
			}
			
			// if the pixel at (x, y) is transparent, flooding from there is meaningless
			if (Color.alpha(workingBitmap.getPixel(x, y)) == 0) {
				return;
			}
			
	        // The fill runs in FloodFillTask with the cursor point and the visible region's origin
	        // and size.
	        new FloodFillTask(this, roiWidth, y, top, x, left, roiHeight).execute();
	    }
	}

	@Override
    public boolean onTouch(View v, MotionEvent ev) {
        
        int viewId = v.getId();
        if (viewId != R.id.eraserImageView) {
            return false;
        }

        autoRequested = false;

        // Pinch handling applies only in the drawing modes; in the zoom modes every event goes to
        // the view's zoom handler further down.
        if (!zoomButton.isSelected() && !extractorZoomButton.isSelected()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchMoveCount = 0;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE){
                touchMoveCount++;
            }

            // touch processings with multiple pointers (fingers)
            if (ev.getPointerCount() > 1) {
                // The stroke started by the first finger is settled once, when the second finger
                // lands. Under five moves it is treated as accidental and undone from the newest
                // snapshot; otherwise it is saved as a new snapshot.
                if (!pinching) {
                    pinching = true;
                    if (touchMoveCount < 5) {
                        if (extractorButton.isSelected()) {
                            restoreExtractorState();
                        } else if (manualButton.isSelected()) {
                            restoreEraserState();
                        } else if (repairButton.isSelected()) {
                            restoreEraserState();
                        }
                    } else {
                        if (extractorButton.isSelected()) {
                            saveExtractorSnapshot();
                        } else if (manualButton.isSelected()) {
                            saveEraserSnapshot();
                        } else if (repairButton.isSelected()) {
                        	saveEraserSnapshot();
                        } 
                    }
                }
                return (eraserImageView.handleZoomTouch(ev));
            } else if (pinching) {
                // After a pinch, single-pointer events are swallowed until ACTION_UP, so a
                // leftover finger does not draw. That final up also goes to the zoom handler.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    pinching = false;
                    return eraserImageView.handleZoomTouch(ev);
                }
                return true;
            }
        }

        // Marker strokes go onto extractorCanvas: a dot on down, segments from the last point on
        // move, and on up a snapshot plus a watershed preview refresh.
        if (extractorButton.isSelected() && !extractorZoomButton.isSelected()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The stroke width is taken on down from the view's cursor radius in image pixels,
                // so zooming in mid-stroke does not change it.
                strokeWidth = eraserImageView.getCursorRadiusOnImage() * 2;
                markerPaint.setStrokeWidth((float)strokeWidth);

                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();
                lastX = cx;
                lastY = cy;

                extractorCanvas.drawCircle((float)cx, (float)cy, (float)(strokeWidth / 2), markerPaint);
                eraserImageView.invalidate();

                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();
                extractorCanvas.drawLine((float)lastX, (float)lastY, (float)cx, (float)cy, markerPaint);
                eraserImageView.invalidate();

                lastX = cx;
                lastY = cy;

                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {

            	saveExtractorSnapshot();
            	refreshExtractorPreview();

                return true;
            }
        } else if (autoButton.isSelected()) {
            // The auto tool only moves the cursor while the finger is down; the fill runs once, at
            // the cursor position where the finger is lifted.
            if (ev.getAction() == MotionEvent.ACTION_DOWN ||
                    ev.getAction() == MotionEvent.ACTION_MOVE) {
                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                eraserImageView.invalidate();

                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                eraserImageView.invalidate();

                floodFillAtCursor();

                return true;
            }
        } else if (manualButton.isSelected()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                strokeWidth = eraserImageView.getCursorRadiusOnImage() * 2;
                clearPaint.setStrokeWidth((float)strokeWidth);

                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();

                lastX = cx;
                lastY = cy;

                // clearPaint uses CLEAR, so the circle and the lines erase pixels of the working
                // image to transparent.
                eraserCanvas.drawCircle((float)cx, (float)cy, (float)(strokeWidth / 2), clearPaint);
                eraserImageView.invalidate();
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();

                eraserCanvas.drawLine((float)lastX, (float)lastY, (float)cx, (float)cy, clearPaint);
                eraserImageView.invalidate();

                lastX = cx;
                lastY = cy;

                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            	// A manual stroke becomes one undo step, saved when the finger lifts.
            	saveEraserSnapshot();

                return true;
            }
        } else if (repairButton.isSelected()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                strokeWidth = eraserImageView.getCursorRadiusOnImage() * 2;
                repairPaint.setStrokeWidth((float)strokeWidth);

                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();

                lastX = cx;
                lastY = cy;

                // The rectangle bounds the segment, grown by half the stroke and clamped to the
                // image. Example: lastX 40, cx 60, stroke 20 gives left 30 and right 70. On down
                // lastX equals cx, so it bounds just the dot.
                clipRect.set(
                        (int)Math.max(0, Math.min(cx, lastX) - (strokeWidth / 2)),
                        (int)Math.max(0, Math.min(cy, lastY) - (strokeWidth / 2)),
                        (int)Math.min(imageRight, Math.max(cx, lastX) + (strokeWidth / 2)),
                        (int)Math.min(imageBottom, Math.max(cy, lastY) + (strokeWidth / 2)));
                // Inside the rectangle: the overlay is cleared, filled with the visible-area mask
                // of workingBitmap, and the white brush shape is added. The original is drawn into
                // that mask with SRC_IN, and the result replaces the working pixels with SRC. The
                // repaired area is the earlier visible pixels plus the stroke, all taken from the
                // original.
                overlayCanvas.drawColor(Color.BLACK, Mode.CLEAR);
                overlayCanvas.drawBitmap(workingBitmap, clipRect, clipRect, overlayPaint);
                overlayCanvas.drawCircle((float)cx, (float)cy, (float)(strokeWidth / 2), repairPaint);
                overlayCanvas.drawBitmap(originalBitmap, clipRect, clipRect, srcInPaint);
                eraserCanvas.drawBitmap(overlayBitmap, clipRect, clipRect, srcPaint);
                eraserImageView.invalidate();
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                double touchX = ev.getX();
                double touchY = ev.getY();
                eraserImageView.moveCursor(touchX, touchY);
                double cx = eraserImageView.getCursorPointXOnImage();
                double cy = eraserImageView.getCursorPointYOnImage();

                clipRect.set(
                        (int)Math.max(0, Math.min(cx, lastX) - (strokeWidth / 2)),
                        (int)Math.max(0, Math.min(cy, lastY) - (strokeWidth / 2)),
                        (int)Math.min(imageRight, Math.max(cx, lastX) + (strokeWidth / 2)),
                        (int)Math.min(imageBottom, Math.max(cy, lastY) + (strokeWidth / 2)));
                overlayCanvas.drawColor(Color.BLACK, Mode.CLEAR);
                overlayCanvas.drawBitmap(workingBitmap, clipRect, clipRect, overlayPaint);
                overlayCanvas.drawLine((float)lastX, (float)lastY, (float)cx, (float)cy, repairPaint);
                overlayCanvas.drawBitmap(originalBitmap, clipRect, clipRect, srcInPaint);
                eraserCanvas.drawBitmap(overlayBitmap, clipRect, clipRect, srcPaint);
                eraserImageView.invalidate();

                lastX = cx;
                lastY = cy;

                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            	saveEraserSnapshot();

                return true;
            }
        } else if (zoomButton.isSelected() || extractorZoomButton.isSelected()) {
            // In either zoom mode the view's handler receives the event and its return value is
            // passed on.
            return eraserImageView.handleZoomTouch(ev);
        }
        
        // Events in no handled branch, such as an action with no case above, are reported as not
        // consumed.
        return false;
    }
    
	// for FaceBook Audience Network
	private AdView fbAdView;
}
