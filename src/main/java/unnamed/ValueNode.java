/*
 * Node holding one value; it always counts as one unit of length, ignores journal attach and
 * detach, and throws an Error if either gap setter is called.
 */
package unnamed;

public final class ValueNode extends Node implements Disposable {

	public Object value;
	public Span span;

	public ValueNode(final Object value) {
		this.value = value;
	}

	public final long length() {
		return 1;
	}

	// Tags the node with the span of the version that superseded or removed it.
	public final void setSpan(final Span span) {
		this.span = span;
	}

	public final void attach(final Journal journal) {
	}

	public final void detach(final Journal journal) {
	}

	public final void setPrev(long gap) {
		throw new Error("prevGapWasRemoved() should never be called");
	}

	public final void setNext(long gap) {
		throw new Error("prevGapWasRemoved() should never be called");
	}

	public final String toString() {
		return value.toString();
	}
}
