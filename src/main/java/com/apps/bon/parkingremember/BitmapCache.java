package com.apps.bon.parkingremember;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded thumbnails by image path, sized in kilobytes to an eighth of the heap.
 */
public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
