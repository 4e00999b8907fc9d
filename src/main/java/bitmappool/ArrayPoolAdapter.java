/*
 * Generic hooks the pool calls to allocate, size and label arrays.
 */
package bitmappool;

/**
 * Creates and measures the arrays of one primitive type held in an array pool.
 */
interface ArrayPoolAdapter<T> {
    String getName();

    int getSize(T array);

    int getElementSize();

    T newArray(int length);
}
