/*
 * The screen a RenderContext paints on: one BufferedRenderer reached as renderer (matrix and
 * flushes), view (the scale from the 176x208 reference screen) and canvas (the text transform).
 * A render pass clears its dirty region to black in beginRegion, draws with an optional
 * clip from setClip, ends drawing in endRegion and shows the region in commitRegion. fill and
 * fillBox paint a box, clipped, and add what they painted to the target; drawGlyphs fills the set
 * pixels of one glyph that way in the setAlign colour.
 */
package unnamed;

public final class Layout {
    public final BufferedRenderer renderer;
    public final BufferedRenderer view;
    public final BufferedRenderer canvas;
    private int textColor;
    private final Rect clip = new Rect();
    private boolean clipped;
    private final Rect box = new Rect();

    public Layout(BufferedRenderer renderer) {
        this.renderer = renderer;
        this.view = renderer;
        this.canvas = renderer;
    }

    public final void setSize(int width, int height) {
        this.renderer.setSize(width, height);
    }

    public final void setClip(Rect region) {
        this.clipped = region != null;
        if (this.clipped) {
            this.clip.set(region.left, region.top, region.right, region.bottom);
        }
    }

    public final void beginRegion(Rect region) {
        this.renderer.color = 0xFF000000;
        this.renderer.fillRegion(region);
    }

    public final void endRegion(Rect region) {
        this.clipped = false;
        this.renderer.flush();
    }

    public final void commitRegion(Rect region) {
        this.renderer.flushRegion(region);
    }

    public final void setAlign(int color) {
        this.textColor = color;
    }

    /**
     * Fills the box from (x0, y0) to (x1, y1), given in whole local units, through the transform.
     */
    public final void fill(Rect target, int x0, int y0, int x1, int y1, int color) {
        final BufferedRenderer r = this.renderer;
        final int ax = r.mapX(x0, y0);
        final int ay = r.mapY(x0, y0);
        final int bx = r.mapX(x1, y1);
        final int by = r.mapY(x1, y1);
        fillBox(target, Math.min(ax, bx), Math.min(ay, by), Math.max(ax, bx), Math.max(ay, by), color);
    }

    /**
     * Fills a 24.8 device box, cut to the clip, and adds what was filled to target unless null.
     */
    public final void fillBox(Rect target, int left, int top, int right, int bottom, int color) {
        final Rect b = this.box;
        b.set(left, top, right, bottom);
        if (this.clipped) {
            b.set(Math.max(left, this.clip.left), Math.max(top, this.clip.top),
                    Math.min(right, this.clip.right), Math.min(bottom, this.clip.bottom));
        }
        if (!b.isEmpty()) {
            this.renderer.color = color;
            this.renderer.fillRegion(b);
            if (target != null) {
                target.add(b);
            }
        }
    }

    /**
     * A glyph is lineHeight rows spanning one em (256 units) at the pen; each set pixel is filled.
     */
    public final void drawGlyphs(TextBatch batch, Rect target, int glyphId, int position) {
        final int size = WrappedTextRenderer.font.lineHeight;
        for (int y = 0; y < size; y++) {
            final int row = batch.texture[batch.glyph * size + y];
            for (int x = 0; x < 32; x++) {
                if ((row << x) < 0) {
                    fill(target, (x << 8) / size, (y << 8) / size, ((x + 1) << 8) / size,
                            ((y + 1) << 8) / size, this.textColor);
                }
            }
        }
    }
}
