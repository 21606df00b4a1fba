/*
 * The project's registry of media nodes. find numbers each name in the order first asked, and each
 * number keeps an ordered group of TransformNodes that add, set, remove and release change and
 * count and lookup read by name; every node put in or taken out is passed to the listener. register
 * builds sound clips: the factory is called once for each clip playing under the source name, or
 * once with null when none plays, and each clip it adds through the HostContext starts playing
 * under the target name until stop. Observer is what a TransactionalMap reports its changes to.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class MediaHost {
    private final Vector names = new Vector();
    private final Vector groups = new Vector();
    private final Hashtable clips = new Hashtable();
    private NodeListener listener;

    public final void setListener(NodeListener listener) {
        this.listener = listener;
    }

    public final int find(String name) {
        int id = this.names.indexOf(name);
        if (id < 0) {
            id = this.names.size();
            this.names.addElement(name);
            this.groups.addElement(new Vector());
        }
        return id;
    }

    private Vector group(int id) {
        return (Vector) this.groups.elementAt(id);
    }

    public final void add(int id, int position, TransformNode node) {
        final Vector group = group(id);
        group.insertElementAt(node, Math.min(position, group.size()));
        this.listener.onNode(node);
    }

    public final void set(int id, TransformNode node) {
        release(id);
        add(id, 0, node);
    }

    public final void remove(int id, int position) {
        final Vector group = group(id);
        final Object node = group.elementAt(position);
        group.removeElementAt(position);
        this.listener.onNode(node);
    }

    public final void release(int id) {
        while (!group(id).isEmpty()) {
            remove(id, 0);
        }
    }

    public final int count(String name) {
        return group(find(name)).size();
    }

    public final Object lookup(String name, int index) {
        final Vector group = group(find(name));
        return index < group.size() ? group.elementAt(index) : null;
    }

    public final void register(String target, Factory factory, String source) {
        final HostContext context = new HostContext(target);
        Node clip = (Node) this.clips.get(source);
        if (clip == null) {
            factory.create(null, context);
        }
        for (; clip != null; clip = clip.next) {
            factory.create(clip, context);
        }
    }

    public final void stop(String name) {
        for (Node clip = (Node) this.clips.remove(name); clip != null; clip = clip.next) {
            ((Clip) clip).stop();
        }
    }

    public interface NodeListener {
        void onNode(Object node);
    }

    public interface Factory {
        void create(Node node, HostContext context);
    }

    public interface Observer {
        void onChange();

        void onRollback();

        void onCommit(Tree tree);

        void onInsert(int count);

        void onUpdate(int count);

        void onRemove(int count);
    }

    /**
     * Where a factory puts the clips it makes: each is chained in front of the target's clips and
     * started.
     */
    public final class HostContext {
        private final String target;

        HostContext(String target) {
            this.target = target;
        }

        public final void add(Clip clip) {
            clip.next = (Node) MediaHost.this.clips.get(this.target);
            MediaHost.this.clips.put(this.target, clip);
            clip.play();
        }
    }
}
