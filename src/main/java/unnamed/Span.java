/*
 * Run of versions in a journal log: it ends at position and covers length versions, so a value
 * node counts as one and a remove as two. A span made from one version covers that version alone.
 * Its handle is its entry in a journal's NodeIndex; the journal reaches the handle as node to
 * index it and as left and right to attach and detach it. A copy shares the handle.
 */
package unnamed;

public final class Span extends Node {
    public long position;
    public long length;
    public final Handle handle;
    public final Node node;
    public final Disposable left;
    public final Disposable right;

    public Span(long position) {
        this(1L, position);
    }

    public Span(long length, long position) {
        this(length, position, new Handle());
    }

    private Span(long length, long position, Handle handle) {
        this.length = length;
        this.position = position;
        this.handle = handle;
        this.node = handle;
        this.left = handle;
        this.right = handle;
    }

    public final Span copy() {
        return new Span(this.length, this.position, this.handle);
    }

    // Takes over the versions of a span ending at the same position.
    public final void absorb(Span span) {
        this.length += span.length;
    }

    // Index entry of a span; detached once the journal lets it go.
    public static final class Handle extends Node implements Disposable {
        public boolean detached;

        public final void attach(Journal journal) {
            this.detached = false;
        }

        public final void detach(Journal journal) {
            this.detached = true;
        }

        public final boolean isDetached() {
            return this.detached;
        }
    }
}
