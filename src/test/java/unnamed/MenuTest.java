/*
 * Tests Menu and its hit testing through ScriptInterpreter bytecode. It creates a menu over a code
 * range and applies parent-frame and local transforms. Dirty flags are checked as they spread up
 * the parent chain. RenderContext is tested decoding a node's matrix. Hit tests push the menu's
 * option, id or content region when a point falls inside it, and -1 otherwise.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {
    /**
     * Each int is cut to its low byte, so values above 127 such as 0x88 or 132 become negative
     * Java bytes.
     */
    static byte[] b(int... v) {
        byte[] r = new byte[v.length];
        for (int i = 0; i < v.length; i++) r[i] = (byte) v[i];
        return r;
    }

    // Pushes x and y as 24.8 ints (opcode 3), type 0, dups the menu and runs opcode 111.
    static int[] hit(int x, int y) {
        // Each coordinate goes out as three bytes and a zero byte, that is value << 8. The
        // arithmetic shifts keep the sign, which hit(-1, 10) relies on.
        return new int[] {3, x >> 16, x >> 8, x, 0, 3, y >> 16, y >> 8, y, 0, 0, 0, 66, 111};
    }

    @Test
    public void createTransformAndDirtyFlags() {
        ScriptInterpreter in = new ScriptInterpreter();
        byte[] code = b(0, 3, 0, 9, 96, 61);
        in.execute(code, 0);
        Menu m = (Menu) in.objStack[0];
        // The menu keeps the very code array it was created from, covering offset 3 with length 9.
        assertSame(code, m.code);
        assertEquals(3, m.offset);
        assertEquals(9, m.length);
        // The new matrix has translations 0 and both scales at 65536, so a scale of 1 is 65536.
        assertArrayEquals(new int[] {0, 0, 65536, 65536, 0, 0, 0, 0, 0}, m.matrix);
        Menu mid = new Menu(code, 0, 0), root = new Menu(code, 0, 0);
        m.parent = mid;
        mid.parent = root;
        in.resetStacks();
        in.setVariable(m, 7);
        // translate (10, 20) in the parent frame, then scale 2 and translate (1, 0) in the local one
        in.execute(b(0, 7, 69, 66, 3, 0, 0, 10, 0, 3, 0, 0, 20, 0, 0, 0, 106,
                66, 3, 0, 2, 0, 0, 3, 0, 2, 0, 0, 0, 1, 107,
                3, 0, 0, 1, 0, 0, 0, 0, 0, 107, 61), 0);
        // Worked example: the local translate (1, 0) is scaled by 2, so x = 10 + 2 = 12 and y
        // stays 20. These are stored as 12 * 256 = 3072 and 20 * 256 = 5120, and scale 2 is
        // 131072.
        assertArrayEquals(new int[] {3072, 5120, 131072, 131072, 0, 0, 0, 0, 0}, m.matrix);
        // A transform sets dirtyChild on the menu and dirtyAncestor up the chain but not
        // dirtyParent; opcode 108 below is what sets dirtyFlag and dirtyParent.
        assertTrue(m.dirtyChild && mid.dirtyAncestor && root.dirtyAncestor);
        assertFalse(root.dirtyParent);
        in.execute(b(0, 7, 69, 108, 61), 0);
        assertTrue(m.dirtyFlag && mid.dirtyParent && root.dirtyParent);

        RenderContext rc = new RenderContext(null, in);
        TransformNode n = rc.createNode(code, 0, 0);
        n.parent = root = new Menu(code, 0, 0);
        // Decoding eight zero bytes consumes 8 and sets no dirty flags.
        assertEquals(8, rc.decodeNode(n, 0, new byte[8], 0));
        assertFalse(n.dirtyChild || root.dirtyAncestor);
        // The record 0, 0, 1 gives matrix[0] = 256 and marks the node and its parent dirty.
        assertEquals(8, rc.decodeNode(n, 8, b(0, 0, 1, 0, 0, 0, 0, 0), 0));
        assertEquals(256, n.matrix[0]);
        assertTrue(n.dirtyChild && root.dirtyAncestor);
    }

    @Test
    public void hitTest() {
        // The resource loader wraps a code range in a Text, so opcode 138 can decode shape data
        // from the tail of the same code array.
        ScriptInterpreter.setResourceLoader(new ChunkDecoder() {
            public Text decode(byte[] d, int o, int end) {
                return new Text(d, o, end - o);
            }
        });
        ScriptInterpreter in = new ScriptInterpreter();
        // A menu with option 7 and size 10 x 10, moved by (10, 0): inside, outside, left and right edges
        in.execute(cat(new int[] {0, 0, 0, 0, 96, 66, 0, 7, 98, 66, 0, 10, 0, 10, 102,
                66, 3, 0, 0, 10, 0, 1, 0, 0, 106},
                hit(5, 5), hit(15, 5), hit(0, 5), hit(10, 5), new int[] {61}), 0);
        // The results show the left edge x = 0 counting as inside and the right edge x = 10 as
        // outside.
        assertArrayEquals(new int[] {7, -1, 7, -1}, java.util.Arrays.copyOf(in.intStack, in.intSp));
        // Content region 3: the triangle (0,0) (20,0) (0,20), decoded from the code's tail at 54
        in.resetStacks();
        in.execute(cat(new int[] {0, 0, 0, 0, 96, 66, 49, 0, 54, 138, 101},
                hit(5, 5), hit(15, 15), hit(0, 5), new int[] {61},
                new int[] {3, 0, 0, 0, 0, 0, 1, 0, 20, 0, 0, 1, 0, 0, 0, 20, 1, 0, 0, 0, 0, 5}), 0);
        // (5, 5) lies inside the triangle, (15, 15) lies beyond its long edge where x + y = 20,
        // and (0, 5) on the left edge counts as inside.
        assertArrayEquals(new int[] {3, -1, 3}, java.util.Arrays.copyOf(in.intStack, in.intSp));
        // The triangle (25,25) (30,20) (30,25): its corner (25,25) touches the diagonal from (20,20)
        in.resetStacks();
        in.execute(cat(new int[] {0, 0, 0, 0, 96, 66, 49, 0, 40, 138, 101},
                hit(20, 20), hit(28, 23), new int[] {61},
                new int[] {3, 0, 0, 25, 0, 25, 1, 0, 30, 0, 20, 1, 0, 30, 0, 25, 1, 0, 25, 0, 25, 5}), 0);
        // (20, 20) is not inside and gives -1, while (28, 23) inside the triangle gives region 3.
        assertArrayEquals(new int[] {-1, 3}, java.util.Arrays.copyOf(in.intStack, in.intSp));
    }

    @Test
    public void hitTestOnAShapeWiderThanHigh() {
        ScriptInterpreter in = new ScriptInterpreter();
        // A 40 x 20 menu with id 9: four points inside, then right of, left of and below it
        in.execute(cat(new int[] {0, 0, 0, 0, 96, 66, 0, 9, 98, 66, 0, 40, 0, 20, 102},
                hit(20, 10), hit(30, 15), hit(10, 12), hit(2, 2),
                hit(41, 10), hit(-1, 10), hit(20, 21), new int[] {61}), 0);
        assertArrayEquals(new int[] {9, 9, 9, 9, -1, -1, -1}, java.util.Arrays.copyOf(in.intStack, in.intSp));
    }

    static byte[] cat(int[]... parts) {
        java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
        // Appends each part's bytes in order, so the code offsets used above count across all the
        // parts.
        for (int[] p : parts) o.write(b(p), 0, p.length);
        return o.toByteArray();
    }
}
