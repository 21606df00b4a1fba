/*
 * Codec for a queued update: send queues it with the displaced node and the new one, and apply
 * hands both, in that order, to the writer's update.
 */
package unnamed;

public final class Updater implements Codec {
    public static final Updater INSTANCE = new Updater();

    public static void send(Registry registry, Object previous, Object node) {
        registry.add(INSTANCE, previous, node);
    }

    public final void apply(Writer writer, Source source) {
        writer.update(source.take(), source.take());
    }
}
