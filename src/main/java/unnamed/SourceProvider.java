/*
 * Context source that can also supply a Shape.
 */
package unnamed;

public interface SourceProvider extends ContextSource {

	abstract Shape getShape();
}
