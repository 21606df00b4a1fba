/*
 * The glyph a Layout is to draw next: the font texture it comes from, its id there, and the
 * renderer it goes to.
 */
package unnamed;

public final class TextBatch {
    public BufferedRenderer target;
    public int[] texture;
    public int glyph;

    public final void add(int[] texture, int glyph) {
        this.texture = texture;
        this.glyph = glyph;
    }
}
