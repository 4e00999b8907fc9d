package bitmappool;

import android.graphics.Bitmap;

/**
 * Does no pooling: every get allocates a new bitmap, and put recycles the bitmap, so it can't be
 * used afterwards.
 */
public class BitmapAllocator implements BitmapPool {
    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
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

    /**
     * Fresh bitmaps come from createBitmap, so this is the same as get.
     */
    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return get(width, height, config);
    }
}
