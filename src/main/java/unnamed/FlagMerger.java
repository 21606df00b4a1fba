/*
 * Merges two packed flag values by unpacking the type, the mark and the count of each through
 * FlagBits. Several combinations return the first value unchanged. The rest repack the second
 * value's fields and pass them to the delegate, which must be set before combine is called.
 */
package unnamed;

public final class FlagMerger implements BinaryOp {
    public BinaryOp delegate;

    public final int combine(int aValue, int bValue) {
        int aType = FlagBits.type(aValue);
        boolean aMarked = FlagBits.marked(aValue);
        int aCount = FlagBits.count(aValue);
        int bType = FlagBits.type(bValue);
        boolean bMarked = FlagBits.marked(bValue);
        int bCount = FlagBits.count(bValue);
        if (aType == bType) {
            // With the same type and mark, a zero second count keeps the first value; otherwise
            // the counts are summed. For example, 2 and 3 send a count of 5 to the delegate.
            if (aMarked == bMarked) {
                if (bCount == 0) {
                    return aValue;
                }

                bCount += aCount;
            } else if (bCount != 0) {
                return aValue;
            }
        } else {
            // With different types, the delegate is reached only when the second value is marked,
            // the first is not, and the second count is zero.
            if (!bMarked) {
                return aValue;
            }

            if (aMarked) {
                return aValue;
            }

            if (bCount != 0) {
                return aValue;
            }
        }

        int packed = FlagBits.pack(bType, bMarked, bCount);
        return this.delegate.combine(aValue, packed);
    }
}
