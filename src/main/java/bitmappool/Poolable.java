/*
 * GroupedMap offers keys back through this once it no longer needs them.
 */
package bitmappool;

/**
 * An object that can be handed back to the pool it came from once it is no longer used.
 */
interface Poolable {
    void offer();
}
