package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fennovan.player.EVPT;

public class BootTest {

    @Test
    public void startRunsTheBootScript() throws Exception {
        started();
        Lifecycle.INSTANCE.dispatch(5);
        // Black screen, "PLAYER " and "READY" in white on two lines, a green bar at 8..168 x 64..80.
        assertEquals(0xFFFFFFFF, pixel(2, 2));
        assertEquals(0xFFFFFFFF, pixel(2, 18));
        assertEquals(0xFF000000, pixel(88, 40));
        assertEquals(0xFF00E000, pixel(88, 72));
        assertEquals(0xFF000000, pixel(4, 72));
    }

    @Test
    public void workerRunsHandedWorkAfterResume() throws Exception {
        RenderTest.startDevice();
        EVPT midlet = new EVPT();
        midlet.startApp();
        midlet.pauseApp();
        midlet.startApp();
        ScriptInterpreter interp = Lifecycle.INSTANCE.handler.interp;
        // Hand the code at 8 to the worker (116) and take its result (113): 6 * 7 as a string.
        interp.execute(MenuTest.b(49, 0, 0, 0, 8, 116, 113, 61, 8, 67, 0, 6, 0, 7, 28, 62, 61), 0);
        assertEquals("42", interp.objStack[0]);
        interp.execute(MenuTest.b(0, 5, 69, 61), 0);
        Worker worker = (Worker) interp.objStack[1];
        midlet.destroyApp(true);
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void workQueuedAfterStartRunsOnTheUiThread() throws Exception {
        ScriptInterpreter interp = started();
        final Thread[] ran = new Thread[1];
        interp.execute(MenuTest.b(0, 1, 69, 61), 0);
        ((Platform) interp.objStack[0]).runLater(new Runnable() {
            public void run() {
                ran[0] = Thread.currentThread();
            }
        });
        // A menu whose data a script loads from the resource boot.bin (104).
        interp.execute(MenuTest.b(0, 0, 0, 0, 96, 66, 56, 0x88, 'b', 'o', 'o', 't', '.', 'b', 'i', 'n', 63, 104, 61), 0);
        Menu menu = (Menu) interp.objStack[1];
        for (int i = 0; i < 20 && menu.data == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(ran[0]);
        assertNotSame(Thread.currentThread(), ran[0]);
        assertEquals(734, ((Text) menu.data).length);
    }

    // The MIDlet created and started as the host does; the interpreter Bootstrap joined.
    static ScriptInterpreter started() throws Exception {
        RenderTest.startDevice();
        new EVPT();
        Lifecycle.INSTANCE.dispatch(2);
        return Lifecycle.INSTANCE.handler.interp;
    }

    static int pixel(int x, int y) {
        return ImageBuffer.pixels[y * ImageBuffer.width + x];
    }

    // Cell 0 at 12, painted; its layout code decodes the content at 32 (138) and sets it (101):
    // a red rectangle (100,100)-(120,110).
    static final byte[] CONTENT_CELL = MenuTest.b(0, 0, 0, 12, 132, 128, 61, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            8, 49, 0, 32, 138, 101, 61,
            0xE0, 0, 0, 100, 0, 100, 1, 0, 120, 0, 100, 1, 0, 120, 0, 110, 1, 0, 100, 0, 110, 5);

    @Test
    public void contentDecodedAtAnOffsetPaints() throws Exception {
        started().execute(CONTENT_CELL, 0);
        assertEquals(0xFFE00000, pixel(110, 105));
        assertEquals(0xFF000000, pixel(125, 105));
    }

    @Test
    public void repaintLeavesTheCallingScriptInPlace() throws Exception {
        ScriptInterpreter interp = started();
        interp.execute(CONTENT_CELL, 0);
        ImageBuffer.fillRect(100, 100, 20, 10, 0xFF000000);
        interp.execute(MenuTest.b(128, 0, 42, 61), 0);
        assertArrayEquals(new int[] {42}, java.util.Arrays.copyOf(interp.intStack, interp.intSp));
        assertEquals(0xFFE00000, pixel(110, 105));
    }
}
