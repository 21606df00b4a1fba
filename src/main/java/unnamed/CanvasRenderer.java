/*
 * Draws onto a GameCanvas through its Graphics, in one of two modes. In buffered mode, drawing
 * goes into the shared ImageBuffer, and flushRegion copies the dirty rectangle to Graphics before
 * flushing the canvas. In direct mode, fills go straight to Graphics, and rows of the inherited
 * pixels array are drawn one line at a time. Region coordinates are converted from fixed point and
 * clamped to the renderer's width and height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class CanvasRenderer extends BufferedRenderer
{
	private final GameCanvas canvas;
	private final Graphics graphics;

	public CanvasRenderer(GameCanvas canvas, final Graphics graphics) {
		super(false);
		this.canvas = canvas;
		this.graphics = graphics;
	}

	/**
	 * The Graphics clip is set to the new size before the superclass resizes, so later drawing
	 * stays inside the new bounds.
	 */
	public final boolean setSize(int newWidth, int newHeight) {
		graphics.setClip(0, 0, newWidth, newHeight);
		return super.setSize(newWidth, newHeight);
	}

	public final void flush() {
		if (direct && (lastRow != Integer.MIN_VALUE)) {
			drawLine(lastRow);
		}
	}

	/**
	 * In direct mode, the pending row is drawn before the superclass moves on to the new row.
	 */
	public final void repaintRow(int row) {
		if (direct && (lastRow != Integer.MIN_VALUE)) {
			drawLine(lastRow);
		}
		super.repaintRow(row);
	}

	/**
	 * Draws the part of pixels between minRow and maxRow as a one-pixel-high line at y row; for
	 * example, minRow 10 and maxRow 19 draw 10 pixels starting at x 10. Nothing is drawn while
	 * either bound is negative.
	 */
	private void drawLine(int row) {
		if ((maxRow >= 0) && (minRow >= 0)) {
			graphics.drawRGB(pixels, minRow, 0, minRow, row, maxRow - minRow + 1, 1, true);
		}
	}

	public final void flushRegion(Rect region) {
		if (region != null) {
			if (!region.isEmpty()) {
				// Region bounds are stored in 24.8 fixed point
				int l = region.left >> 8;
				int t = region.top >> 8;
				int r = region.right >> 8;
				int b = region.bottom >> 8;

				// Clamps to the screen; for example, left -3 becomes 0, and right 250 on a
				// 240-wide renderer becomes 240, giving w 240.
				if (l < 0) {
					l = 0;
				}

				if (t < 0) {
					t = 0;
				}

				if (r > width) {
					r = width;
				}

				if (b > height) {
					b = height;
				}

				int w = r - l;
				int h = b - t;

				// In buffered mode, the clamped rectangle is copied from ImageBuffer, with offset
				// t*width+l picking its top-left pixel, before the canvas is flushed.
				if (!direct) {
					graphics.drawRGB(ImageBuffer.pixels, (t * ImageBuffer.width)
							+ l, ImageBuffer.width, l, t, w, h, false);
				}

				// fullRedraw makes even a partial region flush the whole canvas.
				if (Locale.current.fullRedraw) {
					canvas.flushGraphics();
				} else {
					canvas.flushGraphics(l, t, w, h);
				}
				
			}
		} else {
			// A null region stands for the whole screen: the entire ImageBuffer is copied in
			// buffered mode, then everything is flushed.
			if (!direct) {
				graphics.drawRGB(ImageBuffer.pixels, 0, ImageBuffer.width, 0,
						0, ImageBuffer.width, ImageBuffer.height, false);
			}
			canvas.flushGraphics();
		}
	}

	/**
	 * Fills the clamped region with the inherited color, or the whole area when region is null; an
	 * empty region draws nothing. Buffered mode fills ImageBuffer, and direct mode fills through
	 * Graphics.
	 */
	public final void fillRegion(Rect region) {
		if (region != null) {
			if (!region.isEmpty()) {
				int l = region.left >> 8;
				int t = region.top >> 8;
				int r = region.right >> 8;
				int b = region.bottom >> 8;

				if (l < 0) {
					l = 0;
				}

				if (t < 0) {
					t = 0;
				}

				if (r > width) {
					r = width;
				}

				if (b > height) {
					b = height;
				}

				int w = r - l;
				int h = b - t;

				if (!direct) {
					ImageBuffer.fillRect(l, t, w, h, color);
				} else {
					graphics.setColor(color);
					graphics.fillRect(l, t, w, h);
				}
			}
		} else {
			if (direct) {
				graphics.setColor(color);
				graphics.fillRect(0, 0, width, height);
			} else {
				ImageBuffer.fillRect(0, 0, width, height, color);
			}
		}
	}

	/**
	 * Clamps the destination to the renderer bounds and passes copyPixels the right and bottom
	 * edges rather than a width and height; for example, x -5 with w 20 gives x 0 and right edge
	 * 15, and the source offset moves on by the 5 columns cut off.
	 */
	public final void drawPixels(int[] source, int offset, int scanLength, int x,
			int y, int w, int h) {
		int r = x + w;
		int b = y + h;

		if (x < 0) {
			offset -= x;
			x = 0;
		}

		if (y < 0) {
			offset -= y * scanLength;
			y = 0;
		}

		if (r > width) {
			r = width;
		}

		if (b > height) {
			b = height;
		}

		ImageBuffer.copyPixels(source, offset, scanLength, x, y, r, b);
	}

}
