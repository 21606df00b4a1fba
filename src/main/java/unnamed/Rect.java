/*
 * Axis-aligned rectangle in 24.8 fixed point, from left/top inclusive to right/bottom exclusive.
 * A rectangle with no area is empty; add grows this one to cover another, an empty one being
 * replaced outright, and clear empties it again.
 */
package unnamed;

public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public final boolean isEmpty() {
        return this.right <= this.left || this.bottom <= this.top;
    }

    public final void clear() {
        this.left = this.top = this.right = this.bottom = 0;
    }

    public final void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void add(Rect r) {
        if (r.isEmpty()) {
            return;
        }
        if (isEmpty()) {
            set(r.left, r.top, r.right, r.bottom);
            return;
        }
        set(Math.min(this.left, r.left), Math.min(this.top, r.top),
                Math.max(this.right, r.right), Math.max(this.bottom, r.bottom));
    }

    public final boolean intersects(Rect r) {
        return !isEmpty() && !r.isEmpty() && this.left < r.right && r.left < this.right
                && this.top < r.bottom && r.top < this.bottom;
    }
}
