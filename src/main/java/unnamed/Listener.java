/*
 * What a node walk talks to. A node's accept calls enter and leave around its children and its
 * release draws through paintNode, onCell and onCellDone; code that nodes hand over is queued with
 * post or enqueue and run by flushTasks. begin, end and commit frame one render pass. RenderContext
 * is the one implementation.
 */
package unnamed;

public abstract class Listener {
    public abstract TransformNode createNode(byte[] code, int offset, int length);

    public abstract int decodeNode(TransformNode node, int op, byte[] code, int offset);

    public abstract void enter(TransformNode node);

    public abstract void leave(TransformNode node);

    public abstract void visit(TransformNode node);

    public abstract void notifyChild(TransformNode node);

    public abstract void post(byte[] code, int length, int offset, Object owner);

    public abstract void enqueue(Runnable task);

    public abstract void begin();

    public abstract void end();

    public abstract void commit();

    public abstract void flushTasks();

    public abstract void paintNode(TransformNode node);

    public abstract void onCell(Menu menu);

    public abstract void onCellDone(Menu menu);
}
