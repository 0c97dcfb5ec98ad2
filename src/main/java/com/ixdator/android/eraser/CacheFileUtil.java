/*
 * Maps snapshot cache keys to PNG files in the app's cache folder and reads and writes bitmaps
 * there; newCacheKey gives fresh random keys, so each snapshot gets its own file.
 */
package com.ixdator.android.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

/**
 * Snapshot files: each cache key names a PNG file in the app's cache folder.
 */
final class CacheFileUtil {

    private CacheFileUtil() {
    }

    static String newCacheKey() {
        // A random UUID string, so in practice two snapshots never share a file name.
        return UUID.randomUUID().toString();
    }

    static File getCacheFile(Context context, String cacheKey) {
        return new File(context.getCacheDir(), cacheKey + ".png");
    }

    static Bitmap decodeBitmap(File file) {
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /** PNG, so that the alpha of erased pixels survives. */
    static void writePng(Bitmap bitmap, File file) {
        // try-with-resources closes the stream even when compress fails, and the IOException is
        // rethrown unchecked so that background tasks can call this without declaring it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality 100 has no effect, as PNG is lossless.
            bitmap.compress(CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
