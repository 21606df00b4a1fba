/*
 * Holds the tasks that are not ready to run: Task hands itself over through accept when it moves
 * to state 2 and takes itself back through release on suspend or cancel.
 */
package unnamed;

import java.util.Vector;

public final class TaskOwner {
    public final Vector tasks = new Vector();

    public final synchronized void accept(Task task) {
        // refresh hands a task in state 2 over again, so it is kept only once.
        if (!this.tasks.contains(task)) {
            this.tasks.addElement(task);
        }
    }

    public final synchronized void release(Task task) {
        this.tasks.removeElement(task);
    }
}
