/*
 * A sound clip: the clip it was made from, if any, followed by its own Track. play makes one
 * Standard MIDI File of the whole chain and starts it through javax.microedition.media, which
 * MicroEmulator serves for "audio/midi"; a device that cannot play it leaves the clip silent.
 * stop closes the player. Clips playing under one name are chained through next.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Clip extends Node {
    // "MThd", format 0, one track, 500 ticks a quarter note (one tick a millisecond at the default
    // tempo), then the "MTrk" tag.
    private static final byte[] HEADER = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 1, (byte) 0xF4, 'M', 'T', 'r', 'k'};
    private final Clip base;
    private final Track track;
    private Player player;

    public Clip(Clip base, Track track) {
        this.base = base;
        this.track = track;
    }

    private void write(ByteArrayOutputStream out) {
        if (this.base != null) {
            this.base.write(out);
        }
        this.track.write(out);
    }

    public final void play() {
        final ByteArrayOutputStream events = new ByteArrayOutputStream();
        write(events);
        // End of track.
        events.write(0);
        events.write(0xFF);
        events.write(0x2F);
        events.write(0);
        final int size = events.size();
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(HEADER, 0, HEADER.length);
        file.write(size >>> 24);
        file.write(size >>> 16);
        file.write(size >>> 8);
        file.write(size);
        file.write(events.toByteArray(), 0, size);
        try {
            this.player = Manager.createPlayer(new ByteArrayInputStream(file.toByteArray()), "audio/midi");
            this.player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
