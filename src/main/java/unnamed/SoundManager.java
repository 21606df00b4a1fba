/*
 * Plays Sounds through MMAPI players kept in a ring of slots; a new sound closes the player that
 * last used its slot. A sound without priority is dropped when it comes within the gap (ms) of the
 * last start or when the most allowed players are already playing. A sound that cannot play is
 * silent.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
    private final Player[] players;
    private final int gap;
    private final int maxPlaying;
    private int next;
    private long lastStart;

    public SoundManager(int slots, int gap, int maxPlaying) {
        this.players = new Player[slots];
        this.gap = gap;
        this.maxPlaying = maxPlaying;
    }

    public final void play(Sound sound, int loopCount, boolean priority) {
        long now = System.currentTimeMillis();
        int playing = 0;
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] != null && this.players[i].getState() == Player.STARTED) {
                playing++;
            }
        }
        if (!priority && (now - this.lastStart < this.gap || playing >= this.maxPlaying)) {
            return;
        }
        if (this.players[this.next] != null) {
            this.players[this.next].close();
        }
        try {
            Player player = Manager.createPlayer(new ByteArrayInputStream(sound.data, sound.offset, sound.length), sound.type());
            this.players[this.next] = player;
            // MMAPI rejects a loop count of 0, so 0 keeps the default single play.
            if (loopCount != 0) {
                player.setLoopCount(loopCount);
            }
            player.start();
            this.lastStart = now;
        } catch (Exception e) {
        }
        this.next = (this.next + 1) % this.players.length;
    }

    public final void stopAll() {
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] != null) {
                this.players[i].close();
                this.players[i] = null;
            }
        }
    }
}
