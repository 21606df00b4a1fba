/*
 * Tests EditController over two TransactionalMaps that share one string order. It covers pushes,
 * span removals and inserts, and undo and redo as seen in the first map's keys, journal version
 * and a Sentinel in its log. It also checks that select sends later edits to the second map and
 * leaves the first alone.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class EditTest {
    /**
     * Keys are plain strings compared alphabetically, so keys() concatenates them in that order.
     */
    private static final KeyComparator ORDER = new KeyComparator() {
        public int compare(Object a, Object b) {
            return ((String) a).compareTo((String) b);
        }
    };
    private final TransactionalMap one = new TransactionalMap(ORDER);
    private final TransactionalMap two = new TransactionalMap(ORDER);
    private final EditController edit =
            new EditController(new TransactionalMap.EditorState[] {one.cacheView, two.cacheView});

    private static String keys(TransactionalMap map) {
        StringBuffer keys = new StringBuffer();
        for (EntryIterator i = map.newIterator(); i.hasNext();) {
            keys.append(i.next());
        }
        return keys.toString();
    }

    @Test
    public void pushRemoveUndoRedo() {
        for (char c = 'a'; c <= 'h'; c++) {
            edit.push("" + c);
        }
        assertEquals("abcdefgh", keys(one));
        edit.remove(new Span(1, 1));
        assertEquals("bcdefgh", keys(one));
        // The Sentinel is appended to the first map's journal log so the test can see undo and
        // redo move its position, to 4 and then 0.
        Tree.Sentinel mark = new Tree.Sentinel();
        one.journal.log.append(mark);
        edit.insert(new Span(4, 8), "z");
        edit.push("i");
        edit.push("j");
        assertEquals(10, one.journal.version);
        // Undo's example: version 10, length 4, position 8 takes 6 units, sentinel 4, version 8.
        edit.undo(new Span(4, 8));
        // After undo only "b", "i" and "j" remain, and the journal version falls from 10 to 8.
        assertEquals("bij", keys(one));
        assertEquals(4, mark.position);
        assertEquals(8, one.journal.version);
        edit.insert(new Span(1, 9), "z");
        edit.redo(new Span(1, 9));
        // Redo of the span (1, 9) empties the map and leaves the version at 9.
        assertEquals("", keys(one));
        assertEquals(0, mark.position);
        assertEquals(9, one.journal.version);
    }

    @Test
    public void selectLeavesOtherStateAlone() {
        edit.push("a");
        edit.select(1);
        edit.push("x");
        edit.push("y");
        edit.remove(new Span(1, 1));
        // After select(1) the pushes and the removal reach only the second map, which keeps just
        // "y".
        assertEquals("y", keys(two));
        assertEquals("a", keys(one));
        // The first map keeps its single key and version 1 from the push made before select.
        assertEquals(1, one.journal.version);
    }
}
