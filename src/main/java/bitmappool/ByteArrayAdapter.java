/*
 * Lets an array pool handle byte arrays: size is the element count, each element takes one byte,
 * and getName supplies the pool's name.
 */
package bitmappool;

public final class ByteArrayAdapter implements ArrayPoolAdapter<byte[]> {
    @Override
    public int getSize(byte[] bytes) {
        return bytes.length;
    }

    @Override
    public byte[] newArray(int length) {
        return new byte[length];
    }

    @Override
    public String getName() {
        return "ByteArrayPool";
    }

    @Override
    public int getElementSize() {
        return 1;
    }
}
