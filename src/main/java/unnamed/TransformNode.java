/*
 * Rectangle with a parent link, a nine-entry matrix and four dirty flags. markDirty sets
 * dirtyParent on every ancestor, and markChildDirty sets dirtyAncestor on every ancestor, each
 * following parent links up to the root.
 */
package unnamed;

public abstract class TransformNode extends Rect
{
	public TransformNode parent;
	public int[] matrix;
	public boolean dirtyFlag;
	public boolean dirtyParent;
	public boolean dirtyChild;
	public boolean dirtyAncestor;

	public TransformNode() {
		matrix = new int[9];
	}

	// Values are 16.16 fixed point
	public void resetMatrix() {
		// Only entries 0 to 5 are reset, with 2 and 3 set to 1.0 and the rest to 0; entries 6 to 8
		// keep their values.
		matrix[3] = 1 << 16;
		matrix[2] = 1 << 16;
		matrix[1] = 0;
		matrix[0] = 0;
		matrix[5] = 0;
		matrix[4] = 0;
	}

	public final void markDirty() {
		dirtyFlag = true;
		propagateDirty();
	}

	/**
	 * Adds this node's bounds to region only while dirtyChild is set.
	 */
	public void visitChild(final Rect region) {
		if (dirtyChild) {
			region.add(this);
		}
	}

	public final void markChildDirty() {
		dirtyChild = true;
		propagateChildDirty();
	}

	public abstract void accept(final Listener listener);

	public abstract void release(final Listener listener);

	private void propagateDirty() {
		if (parent != null) {
			parent.dirtyParent = true;
			parent.propagateDirty();
		}
	}

	private void propagateChildDirty() {
		if (parent != null) {
			parent.dirtyAncestor = true;
			parent.propagateChildDirty();
		}
	}
}
