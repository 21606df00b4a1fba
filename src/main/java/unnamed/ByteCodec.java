/*
 * Big-endian reads and writes of ints, shorts, 3-byte addresses and 2-byte offsets inside a byte
 * array, plus the Adler-32 checksum kept in record 1 of a record store and read back as an 8-byte
 * long.
 */
package unnamed;

public final class ByteCodec {
    public static int readInt(byte[] b, int o) {
        return b[o] << 24 | (b[o + 1] & 255) << 16 | (b[o + 2] & 255) << 8 | b[o + 3] & 255;
    }

    // Signed: 0xFF 0xFE gives -2.
    public static int readShort(byte[] b, int o) {
        return b[o] << 8 | b[o + 1] & 255;
    }

    // Unsigned two bytes: 0xFF 0xFE gives 65534.
    public static int readOffset(byte[] b, int o) {
        return (b[o] & 255) << 8 | b[o + 1] & 255;
    }

    // Unsigned three bytes, an address in code.
    public static int readMedium(byte[] b, int o) {
        return (b[o] & 255) << 16 | (b[o + 1] & 255) << 8 | b[o + 2] & 255;
    }

    public static void writeInt(int v, byte[] b, int o) {
        writeShort(v >> 16, b, o);
        writeShort(v, b, o + 2);
    }

    public static void writeShort(int v, byte[] b, int o) {
        b[o] = (byte) (v >> 8);
        b[o + 1] = (byte) v;
    }

    public static long readChecksum(byte[] b, int o) {
        return (long) readInt(b, o) << 32 | readInt(b, o + 4) & 0xFFFFFFFFL;
    }

    /**
     * Carries an Adler-32 sum over b; start from 1, the sum of no bytes.
     */
    public static long checksum(long sum, byte[] b) {
        long lo = sum & 0xFFFF;
        long hi = sum >>> 16 & 0xFFFF;
        for (int i = 0; i < b.length; i++) {
            lo = (lo + (b[i] & 255)) % 65521;
            hi = (hi + lo) % 65521;
        }
        return hi << 16 | lo;
    }
}
