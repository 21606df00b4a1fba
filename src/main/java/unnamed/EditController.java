/*
 * Applies span and value edits to the history and journal of the selected editor state. select
 * switches which state every later call works on. Insert, replace and remove each copy the
 * incoming span and release its handle from the journal index. They then either let tryMerge
 * absorb it or link it into the log and walk forward, deleting the nodes it covers. undo and redo
 * unlink the span and walk backward. The journal's version works as a cursor that these edits
 * move.
 */
package unnamed;

import unnamed.TransactionalMap.*;

public class EditController extends BaseEditor
{
	public EditorState[] states;
	public HistoryState currentState;
	public Journal history;
	public ValueNode scratch;

	/**
	 * The first state is selected at the start, so states must not be empty; scratch is reused as
	 * a lookup key for find, so no node is created per lookup.
	 */
	public EditController(final EditorState[] states) {
		this.states = states;
		currentState = states[0].history();
		history = states[0].journal();
		scratch = new ValueNode(null);
	}

	public void reset() {
	}

	public void apply(final int[][] grid) {
	}

	public final void select(final int index) {
		currentState = states[index].history();
		history = states[index].journal();
	}

	/**
	 * The value is added to both the history and the journal, so later walks can find it, remove
	 * it from the log and dispose of it.
	 */
	public final void push(final Object value) {
		final ValueNode node = new ValueNode(value);
		currentState.append(node);
		history.logInsert(node);
	}

	// Merges the span into the root span when both share a position
	private static boolean tryMerge(final Node node, final Span span) {
		final Node root = NodeUtil.root(node);
		if ((root instanceof Span)
				&& (((Span) root).position == span.position)) {
			((Span) root).absorb(span);
			return true;
		}
		return false;
	}

	private void updateCursor(final Span span) {
		if (NodeUtil.root(span) == history.log) {
			history.version = span.position;
		}
	}

	/**
	 * Finds the node matching key through scratch, then merges the copied span into it or attaches
	 * the span after it and clears the length it covers. updateCursor moves version only when the
	 * span's root is the journal log.
	 */
	public final void insert(final Span span, final Object key) {
		final Span copy = span.copy();
		history.index.release(copy.handle);
		scratch.value = key;
		final ValueNode v = currentState.find(scratch);
		if (!tryMerge(v, copy)) {
			history.log.attach(copy, v);
			walk(copy.next, copy.length,
					true, copy.position);
		}
		updateCursor(copy);
	}

	/**
	 * Like insert, but first appends a new value node and stamps the span with the current
	 * version; version is not moved afterwards.
	 */
	public final void insertWith(final Span span, final Object key,
			final Object value) {
		final Span copy = span.copy();
		final ValueNode added = new ValueNode(value);
		currentState.append(added);
		history.logInsert(added);
		copy.position = history.version;
		history.index.release(copy.handle);
		scratch.value = key;
		final ValueNode v = currentState.find(scratch);
		if (!tryMerge(v, copy)) {
			history.log.attach(copy, v);
			walk(copy.next, copy.length,
					true, copy.position);
		}
	}

	/**
	 * Adds the new value, then merges against the log itself instead of a looked-up node.
	 */
	public final void replace(final Span span, final Object value) {
		final Span copy = span.copy();
		final ValueNode added = new ValueNode(value);
		currentState.append(added);
		history.logInsert(added);
		copy.position = history.version;
		history.index.release(copy.handle);
		if (!tryMerge(history.log, copy)) {
			history.log.link(copy);
			walk(copy.next, copy.length,
					true, copy.position);
		}
	}

	/**
	 * The forward walk is skipped when the newly linked span's root is already the log.
	 */
	public final void remove(final Span span) {
		final Span copy = span.copy();
		history.index.release(copy.handle);
		if (!tryMerge(history.log, copy)) {
			history.log.link(copy);
			if (NodeUtil.root(copy) != history.log) {
				walk(copy.next, copy.length,
						true, copy.position);
			}
		}
		updateCursor(copy);
	}

	/**
	 * Walks backward from the span's predecessor over (version + length) - position units, setting
	 * sentinels to position - length; for example, version 10, length 4 and position 8 remove 6
	 * units, set sentinels to 4, and leave version at 8.
	 */
	public final void undo(final Span span) {
		final Span copy = span.copy();
		history.index.release(copy.handle);
		history.log.unlink(copy);
		walk(copy.prev, (history.version + copy.length) - copy.position,
				false, copy.position - copy.length);
		history.version = copy.position;
	}

	/**
	 * Clears version units backward with sentinels set to 0 unless the span's tail is the log,
	 * then moves version to the span's position.
	 */
	public final void redo(final Span span) {
		final Span copy = span.copy();
		history.index.release(copy.handle);
		history.log.unlink(copy);
		if (NodeUtil.tail(copy) != history.log) {
			walk(copy.prev, history.version,
					false, 0);
		}
		history.version = copy.position;
	}

	/**
	 * Moves version forward by the span's length without releasing its handle or removing any
	 * nodes.
	 */
	public final void skip(final Span span) {
		final Span copy = span.copy();
		history.log.unlink(copy);
		history.version += copy.length;
	}

	// Removes nodes covering the given length, moving forward or backward,
	// and updates sentinels met on the way
	private void walk(Node node, long remaining, final boolean forward, final long position) {
		while (remaining != 0) {
			if (node instanceof Span) {
				final Span span = (Span) node;
				// The neighbour is read before removeNode unlinks the span, so the walk can go on
				// from there.
				remaining -= span.length;
				if (forward) {
					node = span.next;
				} else {
					node = span.prev;
				}
				// A detached handle is also dropped from the index, so the index keeps no entry
				// for a removed span.
				if (span.handle.isDetached()) {
					history.index.drop(span.handle);
				}
				history.log.removeNode(span);
			} else if (node instanceof ValueNode) {
				final ValueNode valueNode = (ValueNode) node;
				// Each value node counts as one unit and is disposed of from the history as well
				// as removed from the log.
				remaining -= valueNode.length();
				if (forward) {
					node = valueNode.next;
				} else {
					node = valueNode.prev;
				}
				history.log.removeNode(valueNode);
				currentState.dispose(valueNode);
			} else if (node instanceof Tree.Sentinel) {
				((Tree.Sentinel) node).position = position;
				if (forward) {
					node = node.next;
				} else {
					node = node.prev;
				}
			} else {
				break;
			}
		}
	}
}
