/*
 * Context that can also read a saved shape from the input.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public interface ShapeContext extends ContextSource {
    Shape.Saved readShape(DataInput input) throws IOException;
}
