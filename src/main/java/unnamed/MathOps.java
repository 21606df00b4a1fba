/*
 * Integer and fixed-point math for the math opcodes (80 to 92) and text layout. Values are 16.16
 * fixed point (65536 is 1.0) unless a method says 8.8; low, high and mix split and join the
 * integer and fraction halves of a 16.16 value.
 */
package unnamed;

public final class MathOps {
    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    // Length of the vector (a, b), in the units of a and b.
    public static int distance(int a, int b) {
        return (int) Math.sqrt((double) ((long) a * a + (long) b * b));
    }

    // a times an 8.8 factor b: scale(10, 384) is 15.
    public static int scale(int a, int b) {
        return (int) ((long) a * b >> 8);
    }

    // The 8.8 factor a / b, the inverse of scale: ratio(15, 10) is 384.
    public static int ratio(int a, int b) {
        return (int) (((long) a << 8) / b);
    }

    // The 16.16 quotient a / b; opLayoutSet divides the screen size by the 176x208 reference.
    public static int sum(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    // The 16.16 product: 1.5 times 2.0 is 3.0.
    public static int product(int a, int b) {
        return (int) ((long) a * b >> 16);
    }

    public static int low(int a) {
        return a & 0xFFFF;
    }

    public static int high(int a) {
        return a >> 16;
    }

    public static int half(int a) {
        return a >> 1;
    }

    public static int negate(int a) {
        return -a;
    }

    // The 16.16 reciprocal: 2.0 gives 0.5.
    public static int invert(int a) {
        return (int) ((1L << 32) / a);
    }

    public static int sign(int a) {
        return a > 0 ? 1 : (a < 0 ? -1 : 0);
    }

    // Limits a to 0 .. 1.0.
    public static int clamp(int a) {
        return a < 0 ? 0 : (a > 65536 ? 65536 : a);
    }

    // Joins an integer half and a fraction half: mix(high(x), low(x)) is x.
    public static int mix(int hi, int lo) {
        return hi << 16 | lo & 0xFFFF;
    }
}
