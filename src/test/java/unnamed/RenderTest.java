package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

public class RenderTest {
    Image screen;
    RenderContext ctx;
    ScriptInterpreter interp = new ScriptInterpreter();
    CanvasRenderer renderer;

    // MicroEmulator's headless device, with no window.
    static void startDevice() throws Exception {
        Field f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        EmulatorContext c = (EmulatorContext) f.get(new Headless());
        DeviceFactory.setDevice(DeviceImpl.create(c, RenderTest.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    @Before
    public void setUp() throws Exception {
        startDevice();
        screen = Image.createImage(64, 32);
        GameCanvas canvas = new GameCanvas(false) {
        };
        Layout layout = new Layout(renderer = new CanvasRenderer(canvas, screen.getGraphics()));
        layout.setSize(64, 32);
        ctx = new RenderContext(layout, interp);
        // An 8-row font: '?', 'H' and 'i', each a solid 8x8 square one em wide.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.write(new byte[] {8, 1, 0, 0, 0, 3, 0, '?', 0, 'H', 0, 'i', 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 0, 1});
        for (int i = 0; i < 8; i++) {
            out.writeInt(0xFF000000);
        }
        WrappedTextRenderer.setFont(Font.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
    }

    int rgb(int x, int y) {
        int[] p = new int[1];
        screen.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    // A text format command: white, size 8, left, two lines, wrap width w units.
    static byte[] format(int w) {
        return new byte[] {4, 0, 0, -1, -1, -1, -1, 0, 8, 0, 2, (byte) (w >> 8), (byte) w};
    }

    // Cells "Hi" and a rectangle; cell 1's layout code sets shape index `shape`.
    byte[] twoCells(int shape) {
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        // Cell 0 at 20, cell 1 at 50, then paint and halt.
        code.write(new byte[] {0, 0, 0, 20, (byte) 132, 0, 1, 0, 50, (byte) 132, (byte) 128, 61}, 0, 12);
        code.write(new byte[8], 0, 8);
        code.write(format(4096), 0, 13);
        // Layout code: drop the flag, set the text "Hi" on the cell.
        code.write(new byte[] {8, 56, (byte) 0x82, 'H', 'i', 63, 99, 61}, 0, 8);
        code.write(new byte[9], 0, 9);
        code.write(format(4096), 0, 13);
        // Cell 1: index 72, where a red rectangle (20,10)-(40,20) stands.
        code.write(new byte[] {8, 3, (byte) (shape >> 24), (byte) (shape >> 16), (byte) (shape >> 8), (byte) shape, 100, 61, 0}, 0, 9);
        code.write(new byte[] {(byte) 0xE0, 0, 0, 20, 0, 10, 1, 0, 40, 0, 10, 1, 0, 40, 0, 20, 1, 0, 20, 0, 20, 5}, 0, 22);
        return code.toByteArray();
    }

    void run(byte[] code) {
        Display display = new Display(ctx);
        interp.setVariable(display, 0);
        ScriptInterpreter.setDisplay(display);
        interp.execute(code, 0);
        ScriptInterpreter.setDisplay(null);
    }

    @Test
    public void scriptPaintsTextAndRectCells() {
        run(twoCells(72));
        assertEquals(0xFFFFFF, rgb(1, 1));
        assertEquals(0xFFFFFF, rgb(12, 6));
        assertEquals(0xE00000, rgb(25, 15));
        assertEquals(0xE00000, rgb(39, 19));
        // The pass clears the cells' dirty region to black and leaves the rest of the screen.
        assertEquals(0, rgb(18, 12));
        assertEquals(0xFFFFFF, rgb(41, 15));
    }

    @Test
    public void pixelsPartlyAboveAndLeftOfTheFrameAreCutOff() {
        ImageBuffer.fillRect(0, 0, 64, 32, 0);
        renderer.drawPixels(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9}, 0, 3, -1, -1, 3, 3);
        assertArrayEquals(new int[] {5, 6, 0}, java.util.Arrays.copyOf(ImageBuffer.pixels, 3));
        assertArrayEquals(new int[] {8, 9, 0}, java.util.Arrays.copyOfRange(ImageBuffer.pixels, 64, 67));
    }

    @Test
    public void unknownShapeIndexIsReportedAndNotDrawn() {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            run(twoCells(1000));
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString().startsWith("script error at 1000: java.lang.ArrayIndexOutOfBoundsException"));
        // The text cell still paints; where the rectangle would stand the screen is untouched.
        assertEquals(0xFFFFFF, rgb(1, 1));
        assertEquals(0xFFFFFF, rgb(25, 15));
    }

    @Test
    public void longTextWrapsOntoSecondLine() {
        // Layout code: drop the flag and halt; the text format follows at 2.
        byte[] code = new byte[15];
        code[0] = 8;
        code[1] = 61;
        System.arraycopy(format(600), 0, code, 2, 13);
        Menu cell = new Menu(code, 0, 2);
        cell.setText("HiHi");
        ImageBuffer.fillRect(0, 0, 64, 32, 0xFF000000);
        ctx.enter(cell);
        ctx.begin();
        ctx.paintNode(cell);
        ctx.commit();
        // "Hi" on each of two lines: the second line is drawn and the cell is two glyphs wide.
        assertEquals(0xFFFFFF, rgb(12, 3));
        assertEquals(0xFFFFFF, rgb(3, 12));
        assertEquals(0xFFFFFF, rgb(12, 12));
        assertEquals(16 << 8, cell.right);
        assertEquals(16 << 8, cell.bottom);
    }

    @Test
    public void commitShowsOnlyTheDirtyRegionThenEmptiesIt() {
        Menu node = new Menu(new byte[1], 0, 0);
        node.set(8 << 8, 8 << 8, 16 << 8, 12 << 8);
        ImageBuffer.fillRect(0, 0, 64, 32, 0xFF0000FF);
        ctx.leave(node);
        ctx.commit();
        assertEquals(0xFF, rgb(8, 8));
        assertEquals(0xFF, rgb(15, 11));
        assertEquals(0xFFFFFF, rgb(16, 8));
        assertEquals(0xFFFFFF, rgb(7, 11));
        assertTrue(ctx.dirtyRegion.isEmpty());
        ImageBuffer.fillRect(0, 0, 64, 32, 0xFF00FF00);
        ctx.commit();
        assertEquals(0xFF, rgb(8, 8));
    }
}
