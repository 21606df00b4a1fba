/*
 * Something a Journal ties to itself with attach and lets go of with detach.
 */
package unnamed;

public interface Disposable {
    void attach(Journal journal);

    void detach(Journal journal);
}
