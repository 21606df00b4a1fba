/*
 * Tests TransactionalMap with KeyedItem entries. put with an existing key replaces the stored
 * entry and returns the old one, and remove and find are checked alongside it. The tests also
 * cover rollback of an open update, and a commit that notifies an observer and appends journal
 * spans. FlagMerger is tested by combining packed flag words.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest {
    private final StringBuffer seen = new StringBuffer();

    /**
     * Adds one single-letter KeyedItem per character, so "cab" makes three entries that iterate in
     * key order as "abc".
     */
    private static TransactionalMap map(String keys) {
        TransactionalMap map = new TransactionalMap(KeyedItem.COMPARATOR);
        for (int i = 0; i < keys.length(); i++) {
            map.put(new KeyedItem(keys.substring(i, i + 1)));
        }
        return map;
    }

    private static String keys(TransactionalMap map) {
        StringBuffer keys = new StringBuffer();
        for (EntryIterator i = map.newIterator(); i.hasNext();) {
            keys.append(((KeyedItem) i.next()).key);
        }
        return keys.toString();
    }

    private static Object find(TransactionalMap map, String key) {
        return map.find(KeyedItem.COMPARATOR, new KeyedItem(key));
    }

    @Test
    public void insertUpdateRemoveLookup() {
        TransactionalMap map = map("cab");
        Object b = find(map, "b");
        KeyedItem b2 = new KeyedItem("b");
        // A put whose key is already stored returns the displaced entry, and find afterwards
        // yields the new object itself.
        assertSame(b, map.put(b2));
        assertSame(b2, find(map, "b"));
        assertEquals("a", ((KeyedItem) map.remove(new KeyedItem("a"))).key);
        assertNull(find(map, "a"));
        // Removing a key that is no longer stored returns null.
        assertNull(map.remove(new KeyedItem("a")));
        assertEquals("c", ((KeyedItem) find(map, "c")).key);
        assertEquals("bc", keys(map));
    }

    @Test
    public void rollbackRestores() {
        TransactionalMap map = map("ab");
        // beginUpdate with null data opens an update, and the changes inside it show at once in
        // iteration.
        map.beginUpdate(null);
        map.put(new KeyedItem("c"));
        map.remove(new KeyedItem("a"));
        assertEquals("bc", keys(map));
        map.rollback();
        assertEquals("ab", keys(map));
        // The map built by two puts stands at version 2, and the rolled-back update leaves it
        // there.
        assertEquals(2, map.journal.version);
    }

    @Test
    public void commitJournalsQueuedChanges() {
        TransactionalMap map = map("ab");
        map.observer = new MediaHost.Observer() {
            public void onChange() { seen.append('C'); }
            public void onRollback() { seen.append('R'); }
            public void onCommit(Tree tree) { seen.append('M'); }
            public void onInsert(int count) { seen.append('I'); }
            public void onUpdate(int count) { seen.append('U'); }
            public void onRemove(int count) { seen.append('D'); }
        };
        map.beginUpdate(null);
        map.put(new KeyedItem("c"));
        map.put(new KeyedItem("b"));
        map.remove(new KeyedItem("a"));
        // Inside the open update the version still reads 2, so nothing is counted until commit.
        assertEquals(2, map.journal.version);
        map.commit(null);
        // insert 1, update 1, remove 2; the remove's span is appended last
        assertEquals(6, map.journal.version);
        // The log's prev link is read here as its most recently appended item.
        Span removal = (Span) map.journal.log.prev;
        assertEquals(6, removal.position);
        assertEquals(2, removal.length);
        // The observer sees change, insert, update, remove and then commit, in that order.
        assertEquals("CIUDM", seen.toString());
        assertEquals("bc", keys(map));
    }

    @Test
    public void flagMergerSumsMatchingCounts() {
        FlagMerger merger = new FlagMerger();
        // The delegate simply returns its second argument. The cases check three results: with
        // equal first fields and a clear flag the counts add (2 + 3 = 5), and a zero count leaves
        // a unchanged even with a different first field. With the flag set, the result equals b,
        // which is what this delegate returns.
        merger.delegate = (a, b) -> b;
        int a = FlagBits.pack(1, false, 2);
        assertEquals(FlagBits.pack(1, false, 5), merger.combine(a, FlagBits.pack(1, false, 3)));
        assertEquals(a, merger.combine(a, FlagBits.pack(1, false, 0)));
        assertEquals(a, merger.combine(a, FlagBits.pack(2, false, 0)));
        assertEquals(FlagBits.pack(2, true, 0), merger.combine(a, FlagBits.pack(2, true, 0)));
    }
}
