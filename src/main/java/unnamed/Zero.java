/*
 * Offers one static helper that always returns the int constant 0.
 */
package unnamed;

public final class Zero {
    public static int zero() {
        return 0;
    }
}
