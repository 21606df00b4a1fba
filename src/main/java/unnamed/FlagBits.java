/*
 * Layout of a packed flag value: the type in the top byte, the mark in bit 23 and the count in
 * the low 23 bits.
 */
package unnamed;

public final class FlagBits {
    public static int type(int value) {
        return value >>> 24;
    }

    public static boolean marked(int value) {
        return (value & 0x800000) != 0;
    }

    public static int count(int value) {
        return value & 0x7FFFFF;
    }

    public static int pack(int type, boolean marked, int count) {
        return type << 24 | (marked ? 0x800000 : 0) | count & 0x7FFFFF;
    }
}
