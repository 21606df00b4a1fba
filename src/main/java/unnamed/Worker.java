/*
 * A thread that scripts can watch: opcode 137 pushes the state of the Worker in slot 5. state is 0
 * while the worker waits with nothing queued, 1 while work is queued or running, and 2 once it has
 * been stopped.
 */
package unnamed;

public abstract class Worker extends Thread {
    public volatile byte state;
}
