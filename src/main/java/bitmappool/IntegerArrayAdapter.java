/*
 * Lets an array pool handle int arrays, with four bytes per element. A length of 256 therefore
 * means 1024 bytes.
 */
package bitmappool;

public final class IntegerArrayAdapter implements ArrayPoolAdapter<int[]> {
    @Override
    public int getSize(int[] ints) {
        return ints.length;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }

    @Override
    public int getElementSize() {
        return 4;
    }
}
