/*
 * Queue of work deferred to the UI thread, held in variable slot 1. runLater may be called from
 * any thread; run, which the owner of the UI loop calls (for example through
 * Display.callSerially), runs everything queued so far in order on the calling thread. Two
 * buffers take turns so tasks queued while a batch runs wait for the next run. Once screen is
 * set, runLater has that MIDP display run the queue serially on its UI thread.
 */
package unnamed;

public final class Platform implements Runnable {
    private CommandBuffer queue = new CommandBuffer();
    private CommandBuffer spare = new CommandBuffer();
    public javax.microedition.lcdui.Display screen;

    public final synchronized void runLater(Runnable task) {
        this.queue.add(task);
        if (this.screen != null) {
            this.screen.callSerially(this);
        }
    }

    public final void run() {
        CommandBuffer batch;
        synchronized (this) {
            batch = this.queue;
            this.queue = this.spare;
            this.spare = batch;
        }
        batch.flush(null);
    }
}
