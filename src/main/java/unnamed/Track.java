/*
 * The notes of a sound clip, one per segment: curves holds each segment's MIDI note, totalsA the
 * time in milliseconds, counted from the track's start, at which the segment ends, and totalsB its
 * velocity. seamlessFlags[i] ties segment i to segment i + 1, so the note sounds on without being
 * struck again. write appends the track as MIDI events at one tick a millisecond.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class Track {
    private final boolean[] seamlessFlags;
    private final byte[] curves;
    private final int[] totalsA;
    private final int[] totalsB;

    public Track(boolean[] seamlessFlags, byte[] curves, int[] totalsA, int[] totalsB) {
        this.seamlessFlags = seamlessFlags;
        this.curves = curves;
        this.totalsA = totalsA;
        this.totalsB = totalsB;
    }

    public final void write(ByteArrayOutputStream out) {
        int last = 0;
        int note = 0;
        for (int i = 0; i < this.curves.length; i++) {
            if (i == 0 || !this.seamlessFlags[i - 1]) {
                note = this.curves[i];
                event(out, 0, 0x90, note, this.totalsB[i]);
            }
            if (i == this.curves.length - 1 || !this.seamlessFlags[i]) {
                event(out, this.totalsA[i] - last, 0x80, note, 0);
                last = this.totalsA[i];
            }
        }
    }

    private static void event(ByteArrayOutputStream out, int delta, int status, int note, int velocity) {
        // The delta time goes out seven bits a byte, high groups first, with bit 7 set on all but
        // the last.
        for (int shift = 21; shift > 0; shift -= 7) {
            if (delta >>> shift != 0) {
                out.write(0x80 | (delta >>> shift) & 0x7F);
            }
        }
        out.write(delta & 0x7F);
        out.write(status);
        out.write(note & 0x7F);
        out.write(velocity & 0x7F);
    }
}
