/*
 * Recycles Poolable objects through a queue. get reuses a queued object or falls back to create(),
 * and put silently drops the object once 20 are already waiting.
 */
package bitmappool;

import java.util.Queue;

import com.bumptech.glide.util.Util;

abstract class ObjectPool<T extends Poolable> {
    private final Queue<T> queue = Util.createQueue(20);

    T get() {
        T result = queue.poll();
        if (result == null) {
            result = create();
        }
        return result;
    }

    abstract T create();

    public void put(T object) {
        if (queue.size() < 20) {
            queue.offer(object);
        }
    }
}
