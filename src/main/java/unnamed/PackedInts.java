/*
 * Signed big-endian ints stored in a size picked by a two-bit code: 0 takes no bytes and reads 0,
 * 1 one byte, 2 two bytes and 3 four bytes.
 */
package unnamed;

public final class PackedInts {
    public static int size(int code) {
        return code == 3 ? 4 : code;
    }

    public static int read(int code, byte[] b, int o) {
        switch (code) {
            case 1:
                return b[o];
            case 2:
                return ByteCodec.readShort(b, o);
            case 3:
                return ByteCodec.readInt(b, o);
        }
        return 0;
    }
}
