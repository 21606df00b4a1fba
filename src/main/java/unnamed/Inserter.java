/*
 * Codec for a queued insert: send queues it with a new node, and apply hands that node to the
 * writer's insert.
 */
package unnamed;

public final class Inserter implements Codec {
    public static final Inserter INSTANCE = new Inserter();

    public static void send(Registry registry, Object node) {
        registry.add(INSTANCE, node);
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }
}
