/*
 * Checks ScriptInterpreter on hand-assembled byte code: what is left on its int, object and frame
 * stacks after a run, and how a runtime error is reported and rethrown. It also checks how
 * Command.decode fills its fields from raw bytes. hex turns spaced hex text into those bytes and
 * is reused by StorageTest.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ScriptCoreTest {
    /**
     * Spaces only group the digits for reading and are removed first; each pair of digits then
     * becomes one byte, and an odd trailing digit is dropped by the integer division.
     */
    static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    @Test
    public void coreRun() {
        ScriptInterpreter in = new ScriptInterpreter();
        // loop sums 1..10; call doubles it; "ab"+"cd"; 10^12 / 1000 as longs; halt; sub at 44: dup add ret
        in.execute(hex("000A 09 01 09 01 0B 02 18 18 1505 002C 32 38826162 3F 38826364 3F 40"
                + " 03D4A51000 03000000E8 03000003E8 01 1E 3D 04 18 10"), 0);
        // Only the first intSp slots of the backing array are live, so copyOf trims the rest
        // before comparing.
        assertArrayEquals(new int[] {110, 1000000000, 0}, java.util.Arrays.copyOf(in.intStack, in.intSp));
        assertEquals(1, in.objSp);
        assertEquals("abcd", in.objStack[0]);
        assertEquals(0, in.frameSp);
    }

    @Test
    public void mathGroup() {
        ScriptInterpreter in = new ScriptInterpreter();
        // product(1.5, 2.0), high, sign(-5)
        in.execute(hex("0300018000 0300020000 54 56 00FB 5A 3D"), 0);
        assertEquals(2, in.intSp);
        assertEquals(3, in.intStack[0]);
        assertEquals(-1, in.intStack[1]);
    }

    @Test
    public void errorReportedAndRethrown() {
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream seen = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(seen, true));
        ScriptInterpreter.setDisplay(new Display(null));
        try {
            // call 4 (return address 3 on the frame stack), then frameDup3 reads frameStack[-2]
            new ScriptInterpreter().execute(hex("0004 32 3D 0D"), 0);
            fail();
        } catch (ArrayIndexOutOfBoundsException e) {
            // The interpreter must print the failing position and frame count to System.err, then
            // rethrow the same exception, whose toString is part of the expected text.
            assertTrue(seen.toString(), seen.toString().startsWith("script error at 5: " + e + " frames: 3"));
        } finally {
            // The display and System.err are static, shared state, so both are restored even when
            // the test fails.
            ScriptInterpreter.setDisplay(null);
            System.setErr(err);
        }
    }

    @Test
    public void decode() {
        Command c = new Command();
        // The same bytes decode either way by field: FFFE here gives a signed count of -2, while
        // FFFF in the last command gives an unsigned height of 65535.
        c.decode(hex("01 00000100 02 FFFE"), 0);
        assertEquals(256, c.value);
        assertEquals(-2, c.count);
        c.decode(hex("02 008D FF 00010000 0010"), 0);
        assertArrayEquals(new int[] {-256, 1 << 24, 0, 4096, 0, 0}, c.entries);
        c.decode(hex("04 0000 00000007 FFF6 03 C8 FFFF"), 0);
        assertEquals(7, c.value);
        assertEquals(-10, c.flags);
        assertEquals(3, c.flag);
        assertEquals(200, c.width);
        assertEquals(65535, c.height);
    }
}
