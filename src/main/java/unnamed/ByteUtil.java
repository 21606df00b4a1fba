/*
 * Big-endian field reads for Command.decode.
 */
package unnamed;

/**
 * Each read delegates to ByteCodec. readShort sign-extends its two bytes, while readUnsignedShort
 * goes through readOffset and stays in 0 to 65535.
 */
public final class ByteUtil {
    public static int readInt(byte[] b, int o) {
        return ByteCodec.readInt(b, o);
    }

    public static int readShort(byte[] b, int o) {
        return ByteCodec.readShort(b, o);
    }

    public static int readUnsignedShort(byte[] b, int o) {
        return ByteCodec.readOffset(b, o);
    }
}
