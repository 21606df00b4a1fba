package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.fennovan.player.EVPT;

public class BootTest {

    @Test
    public void startRunsTheBootScript() throws Exception {
        RenderTest.startDevice();
        new EVPT();
        Lifecycle.INSTANCE.dispatch(2);
        Lifecycle.INSTANCE.dispatch(5);
        // Black screen, "PLAYER " and "READY" in white on two lines, a green bar at 8..168 x 64..80.
        int[] p = ImageBuffer.pixels;
        int w = ImageBuffer.width;
        assertEquals(0xFFFFFFFF, p[2 * w + 2]);
        assertEquals(0xFFFFFFFF, p[18 * w + 2]);
        assertEquals(0xFF000000, p[40 * w + 88]);
        assertEquals(0xFF00E000, p[72 * w + 88]);
        assertEquals(0xFF000000, p[72 * w + 4]);
    }
}
