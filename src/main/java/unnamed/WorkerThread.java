/*
 * The shared background worker. Each of its two loaders queues slices of byte code, each with an
 * int and an owner object, and the thread runs them on its own ScriptInterpreter, primary work
 * before secondary work. As in CommandBuffer, each slice starts with the int and then the owner
 * pushed. The object a batch leaves on top of the object stack becomes the result, and takeResult
 * hands it back once the queued work has run. The interpreter holds the Platform in slot 1, the
 * Listener in slot 3 and the worker itself in slot 5. stopAll ends the thread after the batch it
 * is running.
 */
package unnamed;

public final class WorkerThread extends Worker {
    public final Loader primaryLoader = new Loader();
    public final Loader secondaryLoader = new Loader();
    private final ScriptInterpreter interp = new ScriptInterpreter();
    /**
     * The entry setScript runs; opcode 112 copies it from the script being installed.
     */
    public int mode;
    private Object result;

    public WorkerThread(Platform platform, Listener listener) {
        this.interp.setVariable(platform, 1);
        this.interp.setVariable(listener, 3);
        this.interp.setVariable(this, 5);
    }

    public final void setScript(Script script) {
        if (script.getEntry(this.mode) != null) {
            script.runEntry(this.primaryLoader, this.mode);
        }
    }

    public final synchronized Object takeResult() {
        // Waits while work is queued or running, so a script reads the result of what it queued.
        while (this.state == 1) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        Object taken = this.result;
        this.result = null;
        return taken;
    }

    public final synchronized void clear() {
        this.primaryLoader.queue = new CommandBuffer();
        this.secondaryLoader.queue = new CommandBuffer();
        this.result = null;
    }

    public final synchronized void stopAll() {
        this.state = 2;
        notifyAll();
    }

    public final void run() {
        CommandBuffer batch;
        while ((batch = next()) != null) {
            try {
                batch.flush(this.interp);
            } catch (RuntimeException e) {
                // execute has reported it; the worker goes on with the next batch.
            }
            synchronized (this) {
                if (this.interp.objSp > 0) {
                    this.result = this.interp.objStack[this.interp.objSp - 1];
                }
            }
        }
    }

    // Returns the next queued batch, waiting for one, or null once stopped.
    private synchronized CommandBuffer next() {
        while (this.state != 2) {
            CommandBuffer batch = this.primaryLoader.take();
            if (batch == null) {
                batch = this.secondaryLoader.take();
            }
            if (batch != null) {
                return batch;
            }
            this.state = 0;
            notifyAll();
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    public final class Loader {
        private CommandBuffer queue = new CommandBuffer();

        public final void load(byte[] code, int offset, int length, Object owner) {
            synchronized (WorkerThread.this) {
                this.queue.add(code, offset, length, owner);
                if (state != 2) {
                    state = 1;
                }
                WorkerThread.this.notifyAll();
            }
        }

        // Called holding the worker's lock.
        private CommandBuffer take() {
            CommandBuffer batch = this.queue;
            if (batch.size == 0) {
                return null;
            }
            this.queue = new CommandBuffer();
            return batch;
        }
    }
}
