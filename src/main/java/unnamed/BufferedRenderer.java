/*
 * The drawing surface a Layout paints on, whatever shows it. It keeps the size, the fill colour,
 * a one-row pixel buffer for direct mode (lastRow is the row it holds, minRow and maxRow the
 * first and last column written, -1 when none) and the current transform. loadMatrix takes a
 * node's matrix {tx, ty, a, d, b, c} (translation in 24.8, the rest 16.16) scaled by the view
 * scale from setScale. setTransform pushes the current transform times another, clipMode being
 * the depth of that stack, so setting clipMode back restores an earlier transform; translate moves
 * the current one by whole local units. mapX and mapY give the 24.8 device point of a local one.
 * Subclasses put the pixels somewhere: flush, flushRegion, fillRegion and drawPixels.
 */
package unnamed;

public abstract class BufferedRenderer {
    public boolean direct;
    public int width;
    public int height;
    public int color;
    public int[] pixels = new int[0];
    public int lastRow = Integer.MIN_VALUE;
    public int minRow = -1;
    public int maxRow = -1;
    public int clipMode;
    private int[] stack = new int[24];
    private int scaleX = 65536;
    private int scaleY = 65536;

    public BufferedRenderer(boolean direct) {
        this.direct = direct;
    }

    /**
     * Returns false when the size is unchanged; otherwise the row buffer and ImageBuffer are
     * reallocated for the new size.
     */
    public boolean setSize(int newWidth, int newHeight) {
        if (newWidth == this.width && newHeight == this.height) {
            return false;
        }
        this.width = newWidth;
        this.height = newHeight;
        this.pixels = new int[newWidth];
        ImageBuffer.setSize(newWidth, newHeight);
        return true;
    }

    public void repaintRow(int row) {
        this.lastRow = row;
        this.minRow = this.maxRow = -1;
    }

    public abstract void flush();

    public abstract void flushRegion(Rect region);

    public abstract void fillRegion(Rect region);

    public abstract void drawPixels(int[] source, int offset, int scanLength, int x, int y, int w,
            int h);

    public final void setScale(int sx, int sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    public final void loadMatrix(int[] m, int offset) {
        this.clipMode = 0;
        for (int i = 0; i < 6; i++) {
            this.stack[i] = MathOps.product(m[offset + i], (i & 1) == 0 ? this.scaleX : this.scaleY);
        }
    }

    public final void setTransform(int tx, int ty, int a, int d, int b, int c) {
        int o = this.clipMode * 6;
        if (o + 12 > this.stack.length) {
            this.stack = ArrayUtil.expand(this.stack, 24);
        }
        final int[] s = this.stack;
        s[o + 6] = s[o] + mul(s[o + 2], tx, s[o + 4], ty, 16);
        s[o + 7] = s[o + 1] + mul(s[o + 5], tx, s[o + 3], ty, 16);
        s[o + 8] = mul(s[o + 2], a, s[o + 4], c, 16);
        s[o + 9] = mul(s[o + 5], b, s[o + 3], d, 16);
        s[o + 10] = mul(s[o + 2], b, s[o + 4], d, 16);
        s[o + 11] = mul(s[o + 5], a, s[o + 3], c, 16);
        this.clipMode++;
    }

    public final void translate(int dx, int dy) {
        final int o = this.clipMode * 6;
        this.stack[o] = mapX(dx, dy);
        this.stack[o + 1] = mapY(dx, dy);
    }

    public final int mapX(int x, int y) {
        final int o = this.clipMode * 6;
        return this.stack[o] + mul(this.stack[o + 2], x, this.stack[o + 4], y, 8);
    }

    public final int mapY(int x, int y) {
        final int o = this.clipMode * 6;
        return this.stack[o + 1] + mul(this.stack[o + 5], x, this.stack[o + 3], y, 8);
    }

    private static int mul(int a, int x, int b, int y, int shift) {
        return (int) (((long) a * x + (long) b * y) >> shift);
    }
}
