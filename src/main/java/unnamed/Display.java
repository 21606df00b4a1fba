/*
 * The script's screen, in variable slot 0 and ScriptInterpreter.display. Opcode 132 puts cell
 * number i at an offset of a code array. At that offset stands the cell's text format (a 13-byte
 * opcode 4 command, see Command) and right after it the cell's layout code, which each pass runs
 * with the cell's Menu on the object stack and its dirtyParent flag on the int stack (it pops both
 * and ends with opcode 61). paintNow makes a Menu for each such cell and paints them all through
 * the RenderContext: visit, begin, paint, end and commit. refresh shows the whole frame again.
 * setFlag sets Locale.current.fullRedraw. mark names (or with null text unnames) a cell for
 * hasCell. reportError writes a failure with its frame stack to System.err.
 */
package unnamed;

import java.util.Hashtable;

public final class Display {
    public final int[] cellOffsets = new int[16];
    public final byte[][] cellCode = new byte[16][];
    private final Menu[] cells = new Menu[16];
    private final RenderContext context;
    private final Hashtable marks = new Hashtable();

    public Display(RenderContext context) {
        this.context = context;
    }

    public final void paintNow() {
        final RenderContext c = this.context;
        for (int i = 0; i < this.cells.length; i++) {
            final Menu cell = this.cells[i];
            if (this.cellCode[i] != null && (cell == null || cell.code != this.cellCode[i]
                    || cell.length != this.cellOffsets[i])) {
                this.cells[i] = (Menu) c.createNode(this.cellCode[i], this.cellOffsets[i] + 13, this.cellOffsets[i]);
            }
            if (this.cells[i] != null) {
                c.visit(this.cells[i]);
            }
        }
        c.begin();
        for (int i = 0; i < this.cells.length; i++) {
            if (this.cells[i] != null) {
                c.paintNode(this.cells[i]);
            }
        }
        c.end();
        c.commit();
    }

    public final void refresh() {
        this.context.session.renderer.flushRegion(null);
    }

    public final void setFlag(boolean flag) {
        Locale.current.fullRedraw = flag;
    }

    public final boolean isAvailable(int index) {
        return index >= 0 && index < this.cellCode.length && this.cellCode[index] != null;
    }

    public final void mark(String name, String text, int a, int b) {
        if (text == null) {
            this.marks.remove(name);
        } else {
            this.marks.put(name, text);
        }
    }

    public final boolean hasCell(String name) {
        return this.marks.containsKey(name);
    }

    public final void reportError(RuntimeException e, int[] frames, int frameSp, int offset) {
        final StringBuffer line = new StringBuffer("script error at ").append(offset).append(": ").append(e);
        for (int i = frameSp - 1; i >= 0; i--) {
            line.append(i == frameSp - 1 ? " frames:" : "").append(' ').append(frames[i]);
        }
        System.err.println(line);
    }
}
