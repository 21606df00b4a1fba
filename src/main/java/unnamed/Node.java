/*
 * Link of a doubly linked chain: next and prev point to the neighbours, or are null at the ends
 * and while the node is in no chain. Tasks, values and spans are kept in chains of these.
 */
package unnamed;

public class Node {
    public Node next;
    public Node prev;

    // The task a task's selfRef points back to; other nodes name none.
    public Task task() {
        return null;
    }
}
