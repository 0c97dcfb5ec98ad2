/*
 * An LRU memory cache of snapshot bitmaps, keyed by cache key, whose limit is counted in bytes.
 */
package com.ixdator.android.eraser;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Snapshot bitmaps by cache key, limited by their size in bytes.
 */
final class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(EraserActivity activity, int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String cacheKey, Bitmap bitmap) {
        // Weighs each entry by its pixel bytes, so a 1000 x 800 ARGB_8888 bitmap uses 3,200,000 of
        // maxBytes.
        return bitmap.getByteCount();
    }
}
