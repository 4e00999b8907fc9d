/*
 * Bitmap pools route storing, lookup by size and config, eviction and size counting through an
 * implementation of this.
 */
package bitmappool;

import android.graphics.Bitmap;

/**
 * Decides how pooled bitmaps are matched to requests.
 */
interface PoolStrategy {
    void put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap removeLast();

    String keyOfBitmap(Bitmap bitmap);

    String keyOf(int width, int height, Bitmap.Config config);

    int getSize(Bitmap bitmap);
}
