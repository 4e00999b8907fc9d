/*
 * Keeps a pool of bitmaps keyed by exact width, height and config, so a lookup only returns a
 * bitmap that matches all three. Both put and get take a Key from a small recycled KeyPool, fill
 * it with the three attributes, and hand it to a GroupedMap that stores bitmaps by key. removeLast
 * leaves the choice of which bitmap to evict to that map. Each Key holds a reference to its
 * KeyPool, so offer() can return it there for reuse. formatKey gives the text form shared by
 * keyOf, keyOfBitmap and Key.toString.
 */
package bitmappool;

import android.graphics.Bitmap;

import com.bumptech.glide.util.Util;

class AttributeStrategy implements PoolStrategy {
    private final KeyPool keyPool = new KeyPool();
    private final GroupedMap<Key, Bitmap> groupedMap = new GroupedMap<>();

    static String formatKey(int width, int height, Bitmap.Config config) {
        // For example, width 100, height 50 and ARGB_8888 give "[100x50], ARGB_8888".
        return "[" + width + "x" + height + "], " + config;
    }

    private static String formatBitmapKey(Bitmap bitmap) {
        return formatKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @Override
    public String keyOf(int width, int height, Bitmap.Config config) {
        return formatKey(width, height, config);
    }

    @Override
    public int getSize(Bitmap bitmap) {
        // The size comes from Glide's byte-size helper rather than from width and height alone, so
        // the config's bytes per pixel are included.
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public Bitmap get(int width, int height, Bitmap.Config config) {
        // The lookup key is reused from the pool rather than allocated on every call, and only its
        // field values matter to equals and hashCode.
        Key key = keyPool.obtainKey(width, height, config);
        return groupedMap.get(key);
    }

    @Override
    public void put(Bitmap bitmap) {
        Key key = keyPool.obtainKey(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        groupedMap.put(key, bitmap);
    }

    @Override
    public Bitmap removeLast() {
        return groupedMap.removeLast();
    }

    @Override
    public String keyOfBitmap(Bitmap bitmap) {
        return formatBitmapKey(bitmap);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AttributeStrategy:\n  ");
        sb.append(groupedMap);
        return sb.toString();
    }

    static class Key implements Poolable {
        private final KeyPool pool;
        private int width;
        private int height;
        private Bitmap.Config config;

        public Key(KeyPool pool) {
            this.pool = pool;
        }

        @Override
        public void offer() {
            pool.put(this);
        }

        public void init(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                Key other = (Key) obj;
                // Config values are enum constants, so comparing them by reference is exact. Two
                // keys with a null config count as equal.
                return width == other.width && height == other.height && config == other.config;
            }
            return false;
        }

        @Override
        public int hashCode() {
            int result = width;
            result = 31 * result + height;
            // A bitmap's config can be null, and a null config hashes as 0 so the key still works
            // in the map.
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return formatKey(width, height, config);
        }
    }

    static class KeyPool extends ObjectPool<Key> {
        @Override
        protected Key create() {
            return new Key(this);
        }

        Key obtainKey(int width, int height, Bitmap.Config config) {
            // The key is either one reused from the queue or a new one. init overwrites all three
            // fields, so values from an earlier use never carry over.
            Key result = get();
            result.init(width, height, config);
            return result;
        }
    }
}
