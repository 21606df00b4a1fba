/*
 * Tests Task with TaskScheduler and TaskOwner: a ready task runs on the scheduler, requeue runs it
 * again in queue order, and a task that is not ready stays with its owner until suspended or
 * cancelled. Job counts its runs and wakes waiters so each test can block until a run happens.
 */
package unnamed;

import static org.junit.Assert.*;
import org.junit.Test;

public class TaskTest {
    static class Job extends Task {
        boolean ready;
        int runs;
        Job(TaskOwner o, TaskScheduler s, boolean ready) { super(o, s); this.ready = ready; }
        /**
         * Synchronized so the count and notifyAll happen under the monitor that await waits on.
         */
        public synchronized void execute() { runs++; notifyAll(); }
        public boolean isReady() { return ready; }
        synchronized void await(int n) throws InterruptedException {
            // Waits at most 20 times 100 ms, about two seconds, and returns without failing if n
            // runs never come; the asserts then catch it.
            for (int i = 0; i < 20 && runs < n; i++) wait(100);
        }
    }

    @Test
    public void requeueRunsTheTaskAgainInQueueOrder() throws Exception {
        final StringBuffer log = new StringBuffer();
        TaskOwner owner = new TaskOwner();
        TaskScheduler scheduler = new TaskScheduler();
        Job a = new Job(owner, scheduler, true) {
            public synchronized void execute() { log.append('A'); super.execute(); }
        };
        Job b = new Job(owner, scheduler, true) {
            public synchronized void execute() { log.append('B'); super.execute(); }
        };
        a.schedule();
        a.await(1);
        // This requeue enters the queue before B is scheduled, so A runs again before B, giving
        // AAB; the second requeue adds the final A.
        a.requeue();
        b.schedule();
        b.await(1);
        a.requeue();
        a.await(3);
        assertEquals(3, a.runs);
        assertEquals("AABA", log.toString());
    }

    @Test
    public void readyTaskRunsOnceThroughScheduler() throws Exception {
        Job job = new Job(new TaskOwner(), new TaskScheduler(), true);
        job.schedule();
        job.await(1);
        // The pause lets any further run happen before the count and state are checked.
        Thread.sleep(100);
        assertEquals(1, job.runs);
        assertEquals(1, job.state);
    }

    @Test
    public void ownerSuspendCancel() throws Exception {
        TaskOwner owner = new TaskOwner();
        Job job = new Job(owner, new TaskScheduler(), false);
        job.schedule();
        // State codes seen here: 1 after a run, 2 while not ready and held by the owner, 3 once
        // suspended and removed from the owner, 4 once cancelled.
        assertEquals(2, job.state);
        assertTrue(owner.tasks.contains(job));
        job.suspend();
        assertEquals(3, job.state);
        assertFalse(owner.tasks.contains(job));
        job.cancel();
        assertEquals(4, job.state);
        job.ready = true;
        // Once cancelled, scheduling even a ready job does not run it and leaves the state at 4.
        job.schedule();
        Thread.sleep(100);
        assertEquals(0, job.runs);
        assertEquals(4, job.state);
    }
}
