/*
 * Array copies into larger arrays and a range compare.
 */
package unnamed;

/**
 * Each method returns a new array and leaves its argument untouched. resize may also shorten,
 * dropping the tail, while expand and grow keep every entry and add empty slots (null or zero) at
 * the end.
 */
public final class ArrayUtil {
    // Copies into an array of exactly length entries.
    public static Object[] resize(Object[] a, int length) {
        Object[] r = new Object[length];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, length));
        return r;
    }

    public static Object[] expand(Object[] a, int more) {
        return resize(a, a.length + more);
    }

    public static int[] expand(int[] a, int more) {
        int[] r = new int[a.length + more];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    public static byte[] grow(byte[] a, int more) {
        byte[] r = new byte[a.length + more];
        System.arraycopy(a, 0, r, 0, a.length);
        return r;
    }

    public static boolean equalRange(int[] a, int ai, int[] b, int bi, int n) {
        // Compares from the last index back to the first; with n of 0 it returns true without
        // reading either array.
        while (--n >= 0) {
            if (a[ai + n] != b[bi + n]) {
                return false;
            }
        }
        return true;
    }
}
