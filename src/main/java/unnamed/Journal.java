/*
 * Versioned change log in which every logged operation raises version and records nodes in a
 * ChangeLog or Span nodes in a NodeIndex. An insert uses one version, an update tags the previous
 * node with a span at the new version, and a remove uses two versions.
 */
package unnamed;

public final class Journal {
    public long version;
    public ChangeLog log;
    public NodeIndex index;

    public Journal() {
        this.version = 0L;
        this.log = new ChangeLog();
        this.index = new NodeIndex();
    }

    public final void logInsert(ValueNode node) {
        ++this.version;
        this.log.append(node);
    }

    public final void logUpdate(ValueNode previous, ValueNode node) {
        ++this.version;
        this.log.append(node);
        // The span takes the version after the increment. For example, version 4 becomes 5 and the
        // span is created with 5.
        Span span = new Span(this.version);
        this.index.insert(span.node);
        previous.setSpan(span);
        span.left.attach(this);
        span.right.detach(this);
    }

    public final void logRemove(ValueNode node) {
        ++this.version;
        Span span = new Span(this.version);
        this.index.insert(span.node);
        node.setSpan(span);
        span.left.attach(this);
        span.right.detach(this);
        // A remove consumes a second version for the appended entry. Starting from 7, the node's
        // span gets 8 and the appended one gets 9.
        ++this.version;
        Span removal = new Span(2L, this.version);
        this.index.insert(removal.node);
        this.log.append(removal);
        removal.left.attach(this);
    }
}
