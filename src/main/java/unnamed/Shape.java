/*
 * A hit test over a path: test walks a Matcher and answers -1 when the point (startX, startY) is
 * in the path, 1 when not. A shape may carry an outline of its own in Menu path form (path,
 * count); bind gives that outline to a Menu value as its hit regions. Saved is a shape kept in a
 * page: its outline is written as a short count and that many ints, and its test only checks the
 * box around the matcher's points, left and top edges in.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Shape {
    public int[] path;
    public int count;

    public abstract int test(Matcher m, int startX, int startY);

    public void bind(Object value) {
        if (value instanceof Menu) {
            final Menu menu = (Menu) value;
            menu.path = this.path;
            menu.pathCount = this.count;
            menu.markChildDirty();
        }
    }

    public static final class Saved extends Shape implements Storable {
        public static Saved read(DataInput input) throws IOException {
            final Saved shape = new Saved();
            shape.count = input.readUnsignedShort();
            shape.path = new int[shape.count];
            for (int i = 0; i < shape.count; i++) {
                shape.path[i] = input.readInt();
            }
            return shape;
        }

        public final void write(DataOutput output) throws IOException {
            output.writeShort(this.count);
            for (int i = 0; i < this.count; i++) {
                output.writeInt(this.path[i]);
            }
        }

        public final int test(Matcher m, int startX, int startY) {
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = Integer.MIN_VALUE;
            int bottom = Integer.MIN_VALUE;
            int op;
            while ((op = m.next()) != 6) {
                if (op < 2) {
                    left = Math.min(left, m.x);
                    top = Math.min(top, m.y);
                    right = Math.max(right, m.x);
                    bottom = Math.max(bottom, m.y);
                }
            }
            return startX >= left && startX < right && startY >= top && startY < bottom ? -1 : 1;
        }
    }
}
