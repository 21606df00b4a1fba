/*
 * Finds which region of a Menu path holds a point: each region in turn is walked by a Matcher
 * through the shape's test, and the id of the first region the test puts the point in (a negative
 * result) is returned, or -1 when none does.
 */
package unnamed;

public final class PathFinder {
    public static int locate(int[] path, int count, Shape shape, int x, int y) {
        for (int i = 0; i < count; i += 2 + path[i + 1]) {
            if (shape.test(new Matcher(path, i + 2, i + 2 + path[i + 1]), x, y) < 0) {
                return path[i];
            }
        }
        return -1;
    }
}
