/*
 * Combines two integers into a single integer result.
 */
package unnamed;

public interface BinaryOp {
	abstract int combine(final int left, final int right);
}
