/*
 * Implements Glide's BitmapPool without keeping anything. Each get creates a new bitmap, each put
 * recycles the bitmap it is given, and the maximum size is reported as zero.
 */
package bitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class BitmapAllocator implements BitmapPool {
    @Override
    public long getMaxSize() {
        return 0;
    }

    @Override
    public void setSizeMultiplier(float sizeMultiplier) {
        //no action
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
        // The bitmap is recycled at once, so the caller must not use it after put.
        bitmap.recycle();
    }

    @Override
    public void trimMemory(int level) {
        //no action
    }

    @Override
    public void clearMemory() {
        //no action
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        // The "dirty" variant also returns a freshly created bitmap.
        return get(width, height, config);
    }
}
