/*
 * A bitmap font as opcode 139 loads it. read takes, big-endian: the int id; unsigned bytes
 * lineHeight (the glyph bitmaps' height in pixels, also the largest text size drawn), ascent,
 * descent and leading (in ems: a line steps down by their sum); an unsigned short n, then n chars,
 * their n glyph ids and their n advances (shorts, in 1/256 em); an unsigned short glyph count and
 * for each glyph lineHeight int rows, bit 31 being the leftmost pixel. indexOf finds a char's
 * entry, unknown chars taking entry 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Font {
    public int id;
    public int lineHeight;
    public int ascent;
    public int descent;
    public int leading;
    public char[] chars;
    public short[] glyphIds;
    public short[] advance;
    public int[] texture;

    public static Font read(DataInputStream in) throws IOException {
        final Font font = new Font();
        font.id = in.readInt();
        font.lineHeight = in.readUnsignedByte();
        font.ascent = in.readUnsignedByte();
        font.descent = in.readUnsignedByte();
        font.leading = in.readUnsignedByte();
        final int n = in.readUnsignedShort();
        font.chars = new char[n];
        font.glyphIds = new short[n];
        font.advance = new short[n];
        for (int i = 0; i < n; i++) {
            font.chars[i] = in.readChar();
        }
        for (int i = 0; i < n; i++) {
            font.glyphIds[i] = in.readShort();
        }
        for (int i = 0; i < n; i++) {
            font.advance[i] = in.readShort();
        }
        font.texture = new int[in.readUnsignedShort() * font.lineHeight];
        for (int i = 0; i < font.texture.length; i++) {
            font.texture[i] = in.readInt();
        }
        return font;
    }

    public final int indexOf(char ch) {
        for (int i = this.chars.length - 1; i > 0; i--) {
            if (this.chars[i] == ch) {
                return i;
            }
        }
        return 0;
    }
}
