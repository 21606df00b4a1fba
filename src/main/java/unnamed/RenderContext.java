/*
 * Listener that drives node traversal, dirty-region tracking and painting for a layout session.
 * enter and leave flag nodes dirty and queue their script code, which flushTasks runs on the host
 * interpreter. Changed bounds collect in dirtyRegion, which begin, end and commit hand to the
 * session; commit then clears it. paintNode chooses a clip from the dirty flags and renders the
 * node with its matrix. onCellDone draws a cell's content through the scheduler, the text renderer
 * or the dispatcher.
 */
package unnamed;

public final class RenderContext extends Listener {
	public final ScriptInterpreter host;
	public final Layout session;
	public final CommandBuffer taskQueue;
	public final Rect dirtyRegion;
	public final Scheduler scheduler;
	public final Command command;
	public final WrappedTextRenderer textRenderer;
	public final Dispatcher dispatcher;
	public final int[] matrixScratch;

	public RenderContext(final Layout session,
			final ScriptInterpreter host) {
		this.host = host;
		this.session = session;
		taskQueue = new CommandBuffer();
		dirtyRegion = new Rect();
		scheduler = new Scheduler();
		command = new Command();
		textRenderer = new WrappedTextRenderer();
		dispatcher = new Dispatcher();
		matrixScratch = new int[9];
	}

	public final TransformNode createNode(final byte[] code, final int offset,
			final int length) {
		return new Menu(code, offset, length);
	}

	/**
	 * The old matrix is saved so a change can be detected afterwards. Bit 3 of op selects the
	 * alternate decoder, and the low three bits pick the variant; for example, op 11 calls
	 * applyAlt with 3. Filter's result is returned unchanged.
	 */
	public final int decodeNode(final TransformNode node, int op,
			final byte[] code, int offset) {
		int result;
		System.arraycopy(node.matrix, 0, matrixScratch, 0, 9);
		if ((op & 8) == 0) {
			result = Filter.apply(node, op & 7,
					code, offset);
		} else {
			result = Filter.applyAlt(node, op & 7,
					code, offset);
		}
		// Mark the node dirty only if its matrix actually changed
		if (!ArrayUtil.equalRange(node.matrix, 0, matrixScratch, 0, 9)) {
			node.markChildDirty();
		}
		return result;
	}

	/**
	 * A node already flagged dirty passes the flag to its ancestors again; every entered node is
	 * marked child dirty, and a script's enter code is queued if present.
	 */
	public final void enter(final TransformNode node) {
		if (node.dirtyFlag) {
			node.markDirty();
		}
		node.markChildDirty();
		if (node instanceof Script) {
			final Script script = (Script) node;
			if (script.enterLength != 0) {
				post(script.code, script.enterLength, 0, script);
			}
		}
	}

	/**
	 * Adds the node's bounds to dirtyRegion, runs the script's runEnter, and then queues its exit
	 * code if there is any.
	 */
	public final void leave(final TransformNode node) {
		dirtyRegion.add(node);
		if (node instanceof Script) {
			final Script script = (Script) node;
			script.runEnter(this);
			if (script.exitLength != 0) {
				post(script.code, script.exitLength, 0, script);
			}
		}
	}

	public final void visit(final TransformNode node) {
		node.accept(this);
	}

	public final void notifyChild(final TransformNode node) {
		node.visitChild(dirtyRegion);
	}
	
	/**
	 * Code of zero length is never queued.
	 */
	public final void post(final byte[] code, final int length, final int offset, final Object owner) {
		if (length != 0) {
			taskQueue.add(code, length, offset, owner);
		}
	}

	public final void enqueue(final Runnable task) {
		if (task != null) {
			taskQueue.add(task);
		}
	}

	public final void begin() {
		session.beginRegion(dirtyRegion);
	}

	public final void end() {
		session.endRegion(dirtyRegion);
	}

	/**
	 * An empty region is not sent to the session; clearing it afterwards lets the next pass start
	 * empty.
	 */
	public final void commit() {
		if (!dirtyRegion.isEmpty()) {
			session.commitRegion(dirtyRegion);
			dirtyRegion.clear();
		}
	}

	public final void flushTasks() {
		taskQueue.flush(host);
	}

	/**
	 * A child-dirty node is painted unclipped, a node touching dirtyRegion is clipped to it, a
	 * node with dirtyAncestor keeps the current clip, and any other node is skipped. The matrix is
	 * loaded before release draws, and flush follows.
	 */
	public final void paintNode(final TransformNode node) {
		if (node.dirtyChild) {
			session.setClip(null);
		} else if (node.intersects(dirtyRegion)) {
			session.setClip(dirtyRegion);
		} else if (!node.dirtyAncestor) {
			return;
		}
		session.renderer.loadMatrix(node.matrix, 0);
		node.release(this);
		session.renderer.flush();
	}

	/**
	 * Notifies the host first, then runs the menu's code with its dirtyParent flag.
	 */
	public final void onCell(final Menu menu) {
		host.onCell(menu);
		host.runCell(menu.code, menu.dirtyParent);
	}

	/**
	 * Content follows this priority: a nonzero index is scheduled, otherwise non-empty text is
	 * wrapped and drawn, otherwise a payload is dispatched. A child-dirty cell is cleared, passed
	 * as the target, and added to dirtyRegion; otherwise null is passed as the target.
	 */
	public final void onCellDone(final Menu menu) {
		if (menu.dirtyChild) {
			menu.clear();
			if (menu.index != 0) {
				scheduler.pending = menu.code;
				scheduler.schedule(session, menu, menu.index);
			} else if ((menu.text != null) && (menu.length != 0)) {
				command.decode(menu.code, menu.length);
				textRenderer.drawWrappedText(session, menu, command, menu.text);
			} else if (menu.payload != null) {
				Dispatcher.dispatch(session, menu, menu.payload, menu.dirtyAncestor,
						menu.offsetY);
			}
			dirtyRegion.add(menu);
		} else {
			if (menu.index != 0) {
				scheduler.pending = menu.code;
				scheduler.schedule(session, null, menu.index);
			} else if ((menu.text != null) && (menu.length != 0)) {
				command.decode(menu.code, menu.length);
				textRenderer.drawWrappedText(session, null, command, menu.text);
			} else if (menu.payload != null) {
				Dispatcher.dispatch(session, null, menu.payload, menu.dirtyAncestor,
						menu.offsetY);
			}
		}
	}

}
