/*
 * Transforms a node matrix {tx, ty, a, d, b, c} held in data from off (a point maps to
 * x' = tx + a*x + b*y, y' = ty + c*x + d*y; translation in 24.8, the rest in 16.16). The plain
 * forms apply the operation after the matrix in data, in the parent's frame. The Matrix forms take
 * a matrix m0..m8 as values and write into data that matrix with the operation applied first, in
 * the node's own frame, with m6..m8 copied unchanged. Operations: translate by (x, y); scale by
 * (sx, sy); rotate by angle, 16.16 degrees with positive turning x towards y, about (cx, cy);
 * skew with x moving by kx*y and y by ky*x; transform by the linear map (a, b, c, d).
 */
package unnamed;

public final class Drawing {
    public static void translate(int[] data, int off, int x, int y) {
        before(data, off, x, y, 65536, 65536, 0, 0);
    }

    public static void rotate(int[] data, int off, int angle, int cx, int cy) {
        final int[] t = rotation(angle, cx, cy);
        before(data, off, t[0], t[1], t[2], t[3], t[4], t[5]);
    }

    public static void scale(int[] data, int off, int sx, int sy) {
        before(data, off, 0, 0, sx, sy, 0, 0);
    }

    public static void skew(int[] data, int off, int kx, int ky) {
        before(data, off, 0, 0, 65536, 65536, kx, ky);
    }

    public static void transform(int[] data, int off, int a, int b, int c, int d) {
        before(data, off, 0, 0, a, d, b, c);
    }

    public static void translateMatrix(int[] data, int off, int m0, int m1, int m2, int m3, int m4,
            int m5, int m6, int m7, int m8, int x, int y) {
        compose(data, off, m0, m1, m2, m3, m4, m5, x, y, 65536, 65536, 0, 0);
        keep(data, off, m6, m7, m8);
    }

    public static void rotateMatrix(int[] data, int off, int m0, int m1, int m2, int m3, int m4,
            int m5, int m6, int m7, int m8, int angle, int cx, int cy) {
        final int[] t = rotation(angle, cx, cy);
        compose(data, off, m0, m1, m2, m3, m4, m5, t[0], t[1], t[2], t[3], t[4], t[5]);
        keep(data, off, m6, m7, m8);
    }

    public static void scaleMatrix(int[] data, int off, int m0, int m1, int m2, int m3, int m4,
            int m5, int m6, int m7, int m8, int sx, int sy) {
        compose(data, off, m0, m1, m2, m3, m4, m5, 0, 0, sx, sy, 0, 0);
        keep(data, off, m6, m7, m8);
    }

    public static void skewMatrix(int[] data, int off, int m0, int m1, int m2, int m3, int m4,
            int m5, int m6, int m7, int m8, int kx, int ky) {
        compose(data, off, m0, m1, m2, m3, m4, m5, 0, 0, 65536, 65536, kx, ky);
        keep(data, off, m6, m7, m8);
    }

    public static void transformMatrix(int[] data, int off, int m0, int m1, int m2, int m3, int m4,
            int m5, int m6, int m7, int m8, int a, int b, int c, int d) {
        compose(data, off, m0, m1, m2, m3, m4, m5, 0, 0, a, d, b, c);
        keep(data, off, m6, m7, m8);
    }

    // The rotation about (cx, cy) as {tx, ty, a, d, b, c}.
    private static int[] rotation(int angle, int cx, int cy) {
        final double r = Math.toRadians(angle / 65536.0);
        final int cos = (int) (Math.cos(r) * 65536);
        final int sin = (int) (Math.sin(r) * 65536);
        return new int[] {cx - mul(cos, cx, -sin, cy), cy - mul(sin, cx, cos, cy), cos, cos, -sin, sin};
    }

    // data becomes the given operation after the matrix already in data.
    private static void before(int[] data, int off, int tx, int ty, int a, int d, int b, int c) {
        compose(data, off, tx, ty, a, d, b, c, data[off], data[off + 1], data[off + 2], data[off + 3],
                data[off + 4], data[off + 5]);
    }

    // data becomes the first matrix applied after the second.
    private static void compose(int[] data, int off, int tx, int ty, int a, int d, int b, int c,
            int tx2, int ty2, int a2, int d2, int b2, int c2) {
        data[off] = tx + mul(a, tx2, b, ty2);
        data[off + 1] = ty + mul(c, tx2, d, ty2);
        data[off + 2] = mul(a, a2, b, c2);
        data[off + 3] = mul(c, b2, d, d2);
        data[off + 4] = mul(a, b2, b, d2);
        data[off + 5] = mul(c, a2, d, c2);
    }

    private static void keep(int[] data, int off, int m6, int m7, int m8) {
        data[off + 6] = m6;
        data[off + 7] = m7;
        data[off + 8] = m8;
    }

    private static int mul(int a, int x, int b, int y) {
        return (int) (((long) a * x + (long) b * y) >> 16);
    }
}
