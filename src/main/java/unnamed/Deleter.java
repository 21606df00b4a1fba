/*
 * Codec for a queued remove: send queues it with a removed node, and apply hands that node to the
 * writer's delete.
 */
package unnamed;

public final class Deleter implements Codec {
    public static final Deleter INSTANCE = new Deleter();

    public static void send(Registry registry, Object node) {
        registry.add(INSTANCE, node);
    }

    public final void apply(Writer writer, Source source) {
        writer.delete(source.take());
    }
}
