/*
 * Base of data items such as ByteSlice.
 */
package unnamed;

public abstract class Datum {
}
