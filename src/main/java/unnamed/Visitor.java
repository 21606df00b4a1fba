/*
 * Callback interface for walking structured data, with separate entries for rows, columns, grids,
 * indices, single values, pairs and items, plus an end notification.
 */
package unnamed;

public interface Visitor
{
	public abstract void visitRow(final int[] row);

	public abstract void visitColumn(final int[] column);

	public abstract void end();

	public abstract void visitGrid(final int[][] grid);

	public abstract void visitGridAlt(final int[][] grid);

	public abstract void visitIndex(final int index);

	public abstract void visitValue(final Object value);

	public abstract void visitPair(final Object first, final Object second);

	public abstract void visitPairAlt(final Object first, final Object second);

	public abstract void visitItem(final Object item);
}
