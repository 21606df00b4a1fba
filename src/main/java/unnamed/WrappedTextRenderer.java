/*
 * Draws a string glyph by glyph onto a layout's canvas, wrapping it into lines and stopping after
 * a line limit taken from a Command. drawWrappedText walks the characters, moves the canvas one
 * glyph advance at a time, and resets the transform at each break. findLineBreak finds the index
 * where the current line must wrap. measureWidth supplies the total advance used for centring or
 * right alignment. Every method reads the static font, so setFont must be called before any
 * drawing.
 */
package unnamed;

public final class WrappedTextRenderer {
    private TextBatch textBatch = new TextBatch();
    public static Font font;

    public static void setFont(Font value) {
        font = value;
    }

    public final void drawWrappedText(Layout layout, Rect rect, Command cmd, String text) {
        int alignment = cmd.flag;
        // The scale is the smaller of cmd.flags and the font's line height, both shifted left by
        // 8. For example, flags 12 and lineHeight 16 give min(3072, 4096) = 3072.
        int scale = MathOps.min(cmd.flags<<8, font.lineHeight<<8);
        int maxLines = cmd.width;
        // The wrap width is capped by the scale as well as by cmd.height.
        int maxWidth = MathOps.min(cmd.height, scale);
        int length = text.length();
        this.textBatch.target = layout.canvas;
        int oldClip = layout.canvas.clipMode;
        layout.canvas.setTransform(0, 0, scale, scale, 0, 0);
        // The x offset is the measured width shifted left by 7 for alignment 1, which is half of
        // the shift by 8 used for alignment 3. For example, a width of 40 gives -5120 or -10240.
        if (alignment == 1) {
            layout.canvas.setTransform(-measureWidth(text)<<7, 0, 65536, 65536, 0, 0);
        } else if (alignment == 3) {
            layout.canvas.setTransform(-measureWidth(text)<<8, 0, 65536, 65536, 0, 0);
        }

        layout.setAlign(cmd.value);
        int lineNum = 0;
        int i = 0;
        int nextBreak = findLineBreak(text, 0, 0, maxLines, maxWidth);
        while (i < length) {
            boolean breakHere = false;
            char ch = text.charAt(i);
            // A newline is consumed before the next break is searched from the character after it.
            // A wrap at nextBreak does not advance i, so the character at the break index starts
            // the next line.
            if (ch == '\n') {
                breakHere = true;
                ++i;
                nextBreak = findLineBreak(text, i, lineNum, maxLines, maxWidth);
            } else if (i == nextBreak) {
                breakHere = true;
                nextBreak = findLineBreak(text, nextBreak, lineNum, maxLines, maxWidth);
            }

            if (!breakHere) {
                ++i;
                int charIndex = font.indexOf(ch);
                // Spaces move the pen by their advance but add no glyph.
                if (ch != ' ') {
                    // Glyph ids and advances are masked to their unsigned 16-bit value.
                    int glyphId = font.glyphIds[charIndex]&65535;
                    this.textBatch.add(font.texture, glyphId);
                    layout.drawGlyphs(this.textBatch, rect, glyphId, cmd.position);
                }

                layout.canvas.translate(font.advance[charIndex]&65535, 0);
            } else {
                ++lineNum;
                // lineNum counts completed lines, so with maxLines 1 drawing stops at the first
                // break.
                if (lineNum >= maxLines) {
                    break;
                }

                // Return to the start of the line and move down by one line height.
                layout.canvas.clipMode = oldClip;
                layout.canvas.setTransform(0, 0, scale, scale, 0, 0);
                layout.canvas.translate(0, (font.ascent+font.descent+font.leading<<8)*lineNum);
            }
        }

        // Puts back the clip mode saved before drawing.
        layout.canvas.clipMode = oldClip;
    }

    private static int measureWidth(String text) {
        int len = text.length();

        int width = 0;
        for (int i = 0; i < len; ++i) {
            // Sums the raw advances of every character, with no 16-bit mask.
            width += font.advance[font.indexOf(text.charAt(i))];
        }

        return width;
    }

    // Returns the index at which the line starting at start has to wrap.
    private static int findLineBreak(String text, int start, int lineNum, int maxLines, int maxWidth) {
        int len = text.length();
        int lastSpace = 0;
        int i = start;
        int lineWidth = 0;

        // Advances are added until the line reaches maxWidth, and the text length is returned when
        // the rest of the text fits.
        while (i < len) {
            char ch = text.charAt(i++);
            lineWidth += font.advance[font.indexOf(ch)];
            // Space positions are recorded only before the last allowed line, so the last line
            // breaks mid-word instead of at a space. lastSpace holds the index just after the
            // space, so 0 means no space was seen.
            if (ch == ' ' && lineNum < maxLines-1) {
                lastSpace = i;
            }

            if (lineWidth >= maxWidth) {
                if (lastSpace == 0) {
                    // With no space, the break falls before the character that overflowed, but at
                    // least one character past start so every line advances. For example, start 5
                    // with the overflow on index 5 (i=6) gives max(5, 6) = 6.
                    return Math.max(i-1, start+1);
                }

                return lastSpace;
            }
        }

        return i;
    }
}
