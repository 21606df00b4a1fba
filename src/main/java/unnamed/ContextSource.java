/*
 * Context that messages are read with; getSource supplies the object a message fills in place.
 */
package unnamed;

public interface ContextSource {
    Object getSource();
}
