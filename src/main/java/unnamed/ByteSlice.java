/*
 * Abstract Datum that refers to a range of a byte array given by an offset and a length. Equality
 * also holds when two slices share the same array object, offset and length.
 */
package unnamed;

public abstract class ByteSlice extends Datum {
    public byte[] data;
    public int offset;
    public int length;

    public ByteSlice(byte[] bytes, int offset, int length) {
        this.data = bytes;
        this.offset = offset;
        this.length = length;
    }

    public final int getLength() {
        return this.length;
    }

    public boolean equals(Object other) {
        boolean result;
        if (!(other instanceof ByteSlice)) {
            result = super.equals(other);
        } else {
            ByteSlice slice = (ByteSlice)other;
            // The arrays are compared by reference, so equal bytes in different arrays match only
            // if super.equals accepts them. A null array never matches under this rule.
            result = super.equals(other) || this.data != null && this.data == slice.data && this.offset == slice.offset && this.length == slice.length;
        }

        return result;
    }
}
