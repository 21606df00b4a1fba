/*
 * Walks one region of a Menu path for a Shape's test. next returns each command in turn, setting x
 * and y for a move (0) or a line (1); 4 closes and 5 ends a run. Past the region's end it returns
 * 6.
 */
package unnamed;

public final class Matcher {
    private final int[] path;
    private final int end;
    private int pos;
    public int x;
    public int y;

    public Matcher(int[] path, int offset, int end) {
        this.path = path;
        this.pos = offset;
        this.end = end;
    }

    public final int next() {
        if (this.pos >= this.end) {
            return 6;
        }
        final int op = this.path[this.pos++];
        if (op < 2) {
            this.x = this.path[this.pos++];
            this.y = this.path[this.pos++];
        }
        return op;
    }
}
