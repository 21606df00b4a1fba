/*
 * Counter a Tree raises on every change it makes (an entry added, replaced or taken out); a
 * TransactionalMap hands the count to its observer after each change.
 */
package unnamed;

public final class Stats {
    public int count;
}
