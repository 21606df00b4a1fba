/*
 * A schedulable job whose byte state moves between five values. A task reaches 1 when added to the
 * scheduler, 2 when handed to the owner through accept, 3 by suspend from 2, and 4 by cancel.
 * refresh picks the next step from isReady: ready tasks are queued and others are handed to the
 * owner. Callbacks are read under the task's lock and run outside it. Subclasses supply execute
 * and isReady.
 */
package unnamed;

public abstract class Task extends Node {
    public final TaskOwner owner;
    public final TaskScheduler scheduler;
    public final Node selfRef;
    public byte state;
    public int index;
    public Runnable onSuccess;
    public Runnable onFailure;

    public Task(TaskOwner owner, TaskScheduler scheduler) {
        this.owner = owner;
        this.scheduler = scheduler;
        // A separate Node that points back to this task, and requeue adds this node to the
        // scheduler rather than the task.
        this.selfRef = new Node() {
            public final Task task = Task.this;

            public Task task() {
                return task;
            }
        };
        this.state = 0;
        // Index stays -1 until something assigns a position.
        this.index = -1;
    }

    public abstract void execute();

    public final void fireSuccess() {
        Runnable callback;
        // The callback is copied under the lock and run after releasing it, so the callback does
        // not run while holding the task's monitor.
        synchronized(this) {
            callback = this.onSuccess;
        }

        if (callback != null) {
            callback.run();
        }

    }

    public final void fireFailure() {
        Runnable callback;
        synchronized(this) {
            callback = this.onFailure;
        }

        if (callback != null) {
            callback.run();
        }

    }

    public final void requeue() {
        this.scheduler.add(this.selfRef);
    }

    public void schedule() {
        this.scheduler.submit(this);
    }

    public abstract boolean isReady();

    public final void updateLocked() {
        // Locks the scheduler first and then the task, since refresh is synchronized on this.
        synchronized(this.scheduler) {
            this.refresh();
        }
    }

    public final synchronized void refresh() {
        // A task in state 2 is delivered to the owner again. Otherwise readiness decides between
        // activate and deactivate.
        if (this.state == 2) {
            this.owner.accept(this);
        } else if (this.isReady()) {
            this.activate();
        } else {
            this.deactivate();
        }

    }

    public final void activate() {
        // Only tasks in state 0 or 3 are queued, so state 1, 2 or 4 is left unchanged.
        if (this.state == 3 || this.state == 0) {
            this.state = 1;
            this.scheduler.add(this);
        }

    }

    public final void deactivate() {
        // From state 1 the task is also removed from the scheduler, while from 0 or 3 it is only
        // handed to the owner. State 4 is ignored.
        if (this.state == 1) {
            this.state = 2;
            this.scheduler.remove(this);
            this.owner.accept(this);
        } else if (this.state == 3 || this.state == 0) {
            this.state = 2;
            this.owner.accept(this);
        }

    }

    public final synchronized void cancel() {
        // Cancelling from 2 releases the task from the owner, from 1 removes it from the
        // scheduler, and from 3 only marks it. States 0 and 4 are left unchanged.
        if (this.state == 2) {
            this.state = 4;
            this.owner.release(this);
        } else if (this.state == 3) {
            this.state = 4;
        } else if (this.state == 1) {
            this.state = 4;
            this.scheduler.remove(this);
        }

    }

    public final synchronized void suspend() {
        // Only a task in state 2 can be suspended, which releases it from the owner.
        if (this.state == 2) {
            this.state = 3;
            this.owner.release(this);
        }

    }
}
