/*
 * Decodes one transform step of a node from code at offset and returns the offset past its
 * operands, which are four-byte ints in push order. The variants follow the bitmap opcodes: 0
 * translate (x, y), 1 scale (sx, sy), 2 rotate (angle), 3 rotate (angle, cx, cy), 4 skew (kx, ky),
 * 5 transform (a, b, c, d), and 6 resets the matrix with no operands; 7 reads nothing. apply works
 * in the parent's frame like opcode 106, applyAlt in the node's own frame like opcode 107.
 */
package unnamed;

public final class Filter {
    public static int apply(TransformNode node, int variant, byte[] code, int offset) {
        return decode(node, variant, code, offset, false);
    }

    public static int applyAlt(TransformNode node, int variant, byte[] code, int offset) {
        return decode(node, variant, code, offset, true);
    }

    private static int decode(TransformNode node, int variant, byte[] code, int offset, boolean local) {
        final int[] m = node.matrix;
        final int[] v = new int[4];
        final int n = variant == 2 ? 1 : variant == 3 ? 3 : variant == 5 ? 4 : variant < 5 ? 2 : 0;
        for (int i = 0; i < n; i++) {
            v[i] = ByteCodec.readInt(code, offset + 4 * i);
        }
        if (variant == 6) {
            node.resetMatrix();
        } else if (variant == 0) {
            if (local) {
                Drawing.translateMatrix(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], v[0], v[1]);
            } else {
                Drawing.translate(m, 0, v[0], v[1]);
            }
        } else if (variant == 1) {
            if (local) {
                Drawing.scaleMatrix(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], v[0], v[1]);
            } else {
                Drawing.scale(m, 0, v[0], v[1]);
            }
        } else if (variant == 2 || variant == 3) {
            if (local) {
                Drawing.rotateMatrix(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], v[0], v[1], v[2]);
            } else {
                Drawing.rotate(m, 0, v[0], v[1], v[2]);
            }
        } else if (variant == 4) {
            if (local) {
                Drawing.skewMatrix(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], v[0], v[1]);
            } else {
                Drawing.skew(m, 0, v[0], v[1]);
            }
        } else if (variant == 5) {
            if (local) {
                Drawing.transformMatrix(m, 0, m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], v[0], v[1], v[2], v[3]);
            } else {
                Drawing.transform(m, 0, v[0], v[1], v[2], v[3]);
            }
        }
        return offset + 4 * n;
    }
}
