/*
 * What a ChunkDecoder makes of a range of bytes: the decoded bytes with the range they fill. Menus
 * take one as their content.
 */
package unnamed;

public final class Text {
    public final byte[] data;
    public final int offset;
    public final int length;

    public Text(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
