/*
 * Tests that RotatingFileOutputStream splits what is written into the base file and numbered "_N"
 * parts of at most the given size, and that closing it removes higher-numbered parts left from
 * earlier runs.
 */
package unnamed;

import static org.junit.Assert.*;
import java.io.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class RotatingFileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void rotatesEveryMaxBytes() throws IOException {
        String base = new File(dir.getRoot(), "log").getPath();
        RotatingFileOutputStream out = new RotatingFileOutputStream(base, 10);
        // With a limit of 10, the 25 bytes 0..24 fill the base with 0..9 and _1 with 10..19,
        // leaving 20..24 in _2, so _2 starts with 20.
        for (int i = 0; i < 25; i++) out.write(i);
        out.close();
        assertEquals(10, new File(base).length());
        assertEquals(10, new File(base + "_1").length());
        assertEquals(5, new File(base + "_2").length());
        assertEquals(20, new FileInputStream(base + "_2").read());
        // An exact multiple of the limit leaves no empty part behind.
        out = new RotatingFileOutputStream(base, 10);
        out.write(new byte[20]);
        out.close();
        assertEquals(10, new File(base + "_1").length());
        assertFalse(new File(base + "_2").exists());
    }

    @Test
    public void closeDeletesLeftover() throws IOException {
        // 25 bytes only reach _2, so this pre-made _3 is a leftover that close has to delete.
        File left = dir.newFile("log_3");
        RotatingFileOutputStream out = new RotatingFileOutputStream(new File(dir.getRoot(), "log").getPath(), 10);
        out.write(new byte[25]);
        out.close();
        assertFalse(left.exists());
    }
}
