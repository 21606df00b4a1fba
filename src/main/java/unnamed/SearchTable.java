/*
 * Rows of ints and objects found by an int key. The keys are sorted, so a search is a binary
 * search; the found row is pushed onto the interpreter's stack, and a missing key pushes nothing.
 */
package unnamed;

public final class SearchTable {
    private final int[] keys;
    private final int[][] ints;
    private final Object[][] objects;

    public SearchTable(int[] keys, int[][] ints, Object[][] objects) {
        this.keys = keys;
        this.ints = ints;
        this.objects = objects;
    }

    // Returns the stack pointer after pushing the key's ints.
    public final int searchInts(int key, int[] stack, int sp) {
        int row = this.find(key);
        if (row < 0) {
            return sp;
        }
        System.arraycopy(this.ints[row], 0, stack, sp, this.ints[row].length);
        return sp + this.ints[row].length;
    }

    public final int searchObjects(int key, Object[] stack, int sp) {
        int row = this.find(key);
        if (row < 0) {
            return sp;
        }
        System.arraycopy(this.objects[row], 0, stack, sp, this.objects[row].length);
        return sp + this.objects[row].length;
    }

    private int find(int key) {
        int lo = 0;
        int hi = this.keys.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (this.keys[mid] < key) {
                lo = mid + 1;
            } else if (this.keys[mid] > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1;
    }
}
