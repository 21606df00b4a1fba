/*
 * Runs tasks on its own thread. add and remove link and unlink nodes in a chain through their next
 * and prev fields; the thread takes the first node and runs, outside the lock, the execute of the
 * Task it is or, for a task's selfRef from requeue, of the task it points back to. submit lets
 * the task's refresh choose between queuing it and handing it to its owner.
 */
package unnamed;

public final class TaskScheduler implements Runnable {
    private Node head;
    private Node tail;

    public TaskScheduler() {
        new Thread(this).start();
    }

    public final synchronized void add(Node node) {
        node.prev = this.tail;
        node.next = null;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
        }
        this.tail = node;
        this.notify();
    }

    public final synchronized void remove(Node node) {
        // A node in no chain has no neighbours and is not the head, so it is left alone.
        if (node.prev == null && this.head != node) {
            return;
        }
        if (node.prev == null) {
            this.head = node.next;
        } else {
            node.prev.next = node.next;
        }
        if (node.next == null) {
            this.tail = node.prev;
        } else {
            node.next.prev = node.prev;
        }
        node.next = node.prev = null;
    }

    public final void submit(Task task) {
        task.updateLocked();
    }

    public final void run() {
        while (true) {
            Node node;
            synchronized(this) {
                while (this.head == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException ex) {
                        return;
                    }
                }
                node = this.head;
                this.remove(node);
            }
            Task task = node instanceof Task ? (Task) node : node.task();
            if (task != null) {
                task.execute();
            }
        }
    }
}
