package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.EmulatorContext;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

import com.fennovan.player.EVPT;

public class BootTest {

    @Test
    public void startRunsTheBootScript() throws Exception {
        Field f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        EmulatorContext c = (EmulatorContext) f.get(new Headless());
        DeviceFactory.setDevice(DeviceImpl.create(c, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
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
