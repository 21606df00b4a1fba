/*
 * Draws a cell's scheduled content: the Menu's index is where, in the code array RenderContext
 * puts in pending, one shape region in Dispatcher's format starts. An index past the end of the
 * code names no shape: it is reported to the display, when there is one, and nothing is drawn.
 */
package unnamed;

public final class Scheduler {
    public byte[] pending;

    public final void schedule(Layout layout, Rect target, int index) {
        if (index < 0 || index >= this.pending.length) {
            if (ScriptInterpreter.display != null) {
                ScriptInterpreter.display.reportError(new ArrayIndexOutOfBoundsException(index), null, 0, index);
            }
            return;
        }
        Dispatcher.draw(layout, target, this.pending, index, index, 0);
    }
}
