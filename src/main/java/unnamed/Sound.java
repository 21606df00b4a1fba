/*
 * A sound clip held as a range of a byte array. Its content type comes from the first bytes:
 * "MThd" is MIDI, anything else is played as WAV.
 */
package unnamed;

public final class Sound {
    public final byte[] data;
    public final int offset;
    public final int length;

    public Sound(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public final String type() {
        return this.length > 3 && this.data[this.offset] == 'M' && this.data[this.offset + 1] == 'T'
                && this.data[this.offset + 2] == 'h' && this.data[this.offset + 3] == 'd' ? "audio/midi" : "audio/x-wav";
    }
}
