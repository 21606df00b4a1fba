/*
 * The shared off-screen frame for buffered drawing: one ARGB int per pixel, row after row, width
 * pixels to a row. setSize reallocates it; fillRect paints a rectangle and copyPixels copies a
 * block of another pixel array in. Callers pass rectangles already clamped to the frame.
 */
package unnamed;

public final class ImageBuffer {
    public static int[] pixels = new int[0];
    public static int width;
    public static int height;

    public static void setSize(int w, int h) {
        pixels = new int[w * h];
        width = w;
        height = h;
    }

    public static void fillRect(int x, int y, int w, int h, int color) {
        for (int row = y; row < y + h; row++) {
            for (int i = row * width + x, end = i + w; i < end; i++) {
                pixels[i] = color;
            }
        }
    }

    /**
     * Copies into the box from (x, y) up to but not including (right, bottom); offset is the
     * source index of the box's top-left pixel and scanLength the source's row stride.
     */
    public static void copyPixels(int[] source, int offset, int scanLength, int x, int y, int right,
            int bottom) {
        for (int row = y; row < bottom && x < right; row++, offset += scanLength) {
            System.arraycopy(source, offset, pixels, row * width + x, right - x);
        }
    }
}
