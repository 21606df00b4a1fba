/*
 * Decodes one instruction from a byte array at an offset. It records the position, reads the
 * opcode byte, then fills only the fields that opcode uses. The object is reused, so fields an
 * opcode does not touch keep values from earlier decodes, and opcodes other than 0 to 4 change
 * nothing beyond position and opcode.
 */
package unnamed;

public final class Command {
    public int position;
    public int opcode;
    public int value;
    public int extra;
    public int count;
    public int flags;
    public byte flag;
    public int width;
    public int height;
    public int[] entries = new int[6];

    public final void decode(byte[] bytes, int offset) {
        this.position = offset;
        // The opcode is a signed byte, so values from 128 up become negative and match no case.
        this.opcode = bytes[offset++];
        switch(this.opcode) {
        case 0:
            this.value = ByteUtil.readInt(bytes, offset);
            break;
        case 1:
            this.value = ByteUtil.readInt(bytes, offset);
            // The low two bits of the byte after the int select how the count at offset+5 is
            // encoded.
            int sizeCode = bytes[offset + 4] & 3;
            this.count = PackedInts.read(sizeCode, bytes, offset + 5);
            break;
        case 2:
            // Two bits per entry give the encoded size of each of the six values.
            int sizes = ByteUtil.readShort(bytes, offset);
            offset += 2;
            int i = 0;

            do {
                // Size codes are consumed from the low bits upward, and each value is shifted left
                // by 8. For example, a low pair of 01 reads entry 0 with code 1, and the offset
                // then advances by that code's size.
                this.entries[i] = PackedInts.read(sizes & 3, bytes, offset)<<8;
                offset += PackedInts.size(sizes & 3);
                sizes >>>= 2;
            } while(++i < 6);
            break;
        case 3:
            this.extra = ByteUtil.readUnsignedShort(bytes, offset);
            break;
        case 4:
            // Opcode 4 skips two bytes before its int at +2. Then come a short at +6, a byte at
            // +8, an unsigned byte at +9 and an unsigned short at +10. WrappedTextRenderer uses
            // these as setAlign input, scale bound, alignment, line limit and wrap-width bound.
            this.value = ByteUtil.readInt(bytes, offset + 2);
            this.flags = ByteUtil.readShort(bytes, offset + 6);
            this.flag = bytes[offset + 8];
            this.width = bytes[offset + 9] & 255;
            this.height = ByteUtil.readUnsignedShort(bytes, offset + 10);
        }

    }
}
