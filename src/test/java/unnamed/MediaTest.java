/*
 * Tests the media opcodes of ScriptInterpreter against a MediaHost and Platform joined by
 * initMedia. Scripts are added under an id, counted, looked up and removed, and a track is built
 * and stopped. A second test checks that the effect of an added listener waits until the platform
 * runs.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MediaTest {
    private static final byte S = (byte) 0x81;
    private final Platform platform = new Platform();
    private final MediaHost host = new MediaHost();
    private final ScriptInterpreter interp = new ScriptInterpreter();
    private final Script n1 = new Script(new byte[10], 0);
    private final Script n2 = new Script(new byte[10], 0);

    @Before
    public void setUp() {
        ScriptInterpreter.initMedia(host, platform);
        // Scripts n1 and n2 are placed in variable slots 10 and 11, the numbers the bytecode uses
        // to reach them.
        interp.setVariable(n1, 10);
        interp.setVariable(n2, 11);
    }

    @Test
    public void addLookupRemoveCount() {
        interp.execute(new byte[] {
            56, S, 'a', 63, (byte) 160,            // id of "a"
            4, 0, 10, 69, 1, (byte) 162,           // add(id, 0, n1)
            4, 0, 11, 69, 2, (byte) 162,           // add(id, 1, n2)
            56, S, 'a', 63, (byte) 165,            // count "a"
            2, 56, S, 'a', 63, (byte) 166,         // lookup("a", 1)
            5, 1, (byte) 164,                      // remove(id, 0)
            56, S, 'a', 63, (byte) 165,            // count "a"
            0, 100, 0, 120, 0, 60, 2,              // one segment: velocity, end, note; count
            56, S, 'c', 63, 56, S, 't', 63, (byte) 167, // build track "t" from "c"
            56, S, 't', 63, (byte) 168,            // stop "t"
            61}, 0);
        // Left on the stacks: the counts 2 and 1 for "a", taken before and after the removal, and
        // n2 from the lookup at index 1.
        assertEquals(2, interp.intSp);
        assertEquals(2, interp.intStack[0]);
        assertEquals(1, interp.intStack[1]);
        assertEquals(1, interp.objSp);
        assertSame(n2, interp.objStack[0]);
        // After index 0 was removed, n2 is found at index 0.
        assertSame(n2, host.lookup("a", 0));
    }

    @Test
    public void listenerDefersToPlatform() {
        interp.execute(new byte[] {56, S, 'b', 63, (byte) 160, 0, 10, 69, 1, (byte) 162, 61}, 0);
        // n1 stays clean until platform.run executes what the listener handed on.
        assertFalse(n1.dirtyFlag);
        platform.run();
        assertTrue(n1.dirtyFlag);
    }
}
