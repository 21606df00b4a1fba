/*
 * Fills the shapes of a cell's content: regions in Menu's format (an id byte, then 0 move and 1
 * line each with x and y as big-endian shorts in whole local units, 4 close, 5 end), moved down by
 * offsetY and drawn through the layout's transform. Each region is filled even-odd, row by row at
 * pixel centres, in the colour its id byte gives as RGB 3-3-2 (0xE0 is red, 0x1C green, 0x03
 * blue). What is filled is added to the target.
 */
package unnamed;

public final class Dispatcher {
    private static int[] edges = new int[64];
    private static int[] xs = new int[16];

    public static void dispatch(Layout layout, Rect target, Text payload, boolean dirty, int offsetY) {
        draw(layout, target, payload.data, payload.offset, payload.offset + payload.length, offsetY);
    }

    /**
     * Draws regions from offset until end, at least one, and returns the offset after the last.
     */
    public static int draw(Layout layout, Rect target, byte[] data, int offset, int end, int offsetY) {
        final BufferedRenderer r = layout.canvas;
        do {
            final int id = data[offset++] & 0xFF;
            int n = 0;
            int firstX = 0, firstY = 0, lastX = 0, lastY = 0, op;
            while ((op = data[offset++]) != 5) {
                if (op < 2) {
                    final int x = ByteCodec.readShort(data, offset);
                    final int y = ByteCodec.readShort(data, offset + 2) + offsetY;
                    offset += 4;
                    final int dx = r.mapX(x, y);
                    final int dy = r.mapY(x, y);
                    // A move closes the path before it and starts a new one.
                    n = edge(n, lastX, lastY, op == 1 ? dx : firstX, op == 1 ? dy : firstY);
                    if (op == 0) {
                        firstX = dx;
                        firstY = dy;
                    }
                    lastX = dx;
                    lastY = dy;
                }
            }
            n = edge(n, lastX, lastY, firstX, firstY);
            fill(layout, target, n, 0xFF000000 | (id & 0xE0) << 16 | (id & 0x1C) << 11 | (id & 3) << 6);
        } while (offset < end);
        return offset;
    }

    private static int edge(int n, int x0, int y0, int x1, int y1) {
        if (n * 4 + 4 > edges.length) {
            edges = ArrayUtil.expand(edges, edges.length);
        }
        edges[n * 4] = x0;
        edges[n * 4 + 1] = y0;
        edges[n * 4 + 2] = x1;
        edges[n * 4 + 3] = y1;
        return n + 1;
    }

    private static void fill(Layout layout, Rect target, int n, int color) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n * 4; i += 2) {
            top = Math.min(top, edges[i + 1]);
            bottom = Math.max(bottom, edges[i + 1]);
        }
        for (int row = top >> 8; (row << 8) < bottom; row++) {
            final int yc = (row << 8) + 128;
            int count = 0;
            for (int i = 0; i < n * 4; i += 4) {
                final int y0 = edges[i + 1], y1 = edges[i + 3];
                if ((y0 <= yc) != (y1 <= yc)) {
                    if (count == xs.length) {
                        xs = ArrayUtil.expand(xs, count);
                    }
                    int x = edges[i] + (int) ((long) (yc - y0) * (edges[i + 2] - edges[i]) / (y1 - y0));
                    // Insertion keeps the crossings sorted.
                    int j = count++;
                    for (; j > 0 && xs[j - 1] > x; j--) {
                        xs[j] = xs[j - 1];
                    }
                    xs[j] = x;
                }
            }
            for (int k = 0; k + 1 < count; k += 2) {
                layout.fillBox(target, xs[k], row << 8, xs[k + 1], (row + 1) << 8, color);
            }
        }
    }
}
