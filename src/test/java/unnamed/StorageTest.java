/*
 * Tests persistence through RecordStoreManager. Scripts store and load named values through the
 * manager bound to interpreter variable 6. The stored data is checksummed, and stores that fail to
 * load are deleted so the name can be stored again. MicroEmulator's in-memory record store manager
 * stands in for the device storage, set up once for the whole class.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageTest {
    @BeforeClass
    public static void memoryRms() {
        // Common's constructor registers itself with MIDletBridge, which RecordStore asks for its manager.
        new org.microemu.app.Common(null).setRecordStoreManager(new org.microemu.util.MemoryRecordStoreManager());
    }

    /**
     * Each call uses a fresh interpreter and manager and appends a closing 3D byte, so callers
     * pass only the operations.
     */
    static ScriptInterpreter run(String hex) {
        ScriptInterpreter in = new ScriptInterpreter();
        in.setVariable(new RecordStoreManager(), 6);
        in.execute(ScriptCoreTest.hex(hex + "3D"), 0);
        return in;
    }

    @Test
    public void storedValuesLoadInAnotherInterpreter() {
        // "a" <- 42 (op 147), "b" <- "hi" (op 145); then load "a" (op 146, default 7) and "b" (op 144)
        run("3881613F002A93 3881623F388268693F91");
        // A separate interpreter and manager read back what the first run wrote, so the values
        // must live in the shared record store and not in either interpreter.
        ScriptInterpreter in = run("3881613F000792 3881623F90");
        assertEquals(42, in.intStack[0]);
        assertEquals("hi", in.objStack[0]);
    }

    @Test
    public void missingNameGivesDefault() {
        ScriptInterpreter in = run("38817A3F000792");
        assertEquals(1, in.intSp);
        assertEquals(7, in.intStack[0]);
    }

    @Test
    public void changedDataFailsChecksum() throws Exception {
        RecordStoreManager m = new RecordStoreManager();
        OutputStream out = m.openOutput("sum");
        out.write(new byte[] {1, 2, 3});
        out.close();
        // Reading the untouched data to the end must succeed; record 2 is then overwritten with
        // different bytes of the same length, and the next full read must fail with the message
        // checksum2.
        drain(m.openInput("sum"));
        RecordStore rs = RecordStore.openRecordStore("sum", false);
        rs.setRecord(2, new byte[] {1, 2, 4}, 0, 3);
        rs.closeRecordStore();
        try {
            drain(m.openInput("sum"));
            fail();
        } catch (IOException e) {
            assertEquals("checksum2", e.getMessage());
        }
    }

    @Test
    public void brokenStoresAreDroppedSoTheNameStoresAgain() throws Exception {
        // "_db_x": a 3-byte first record; "_db_y": an int value cut to two bytes
        RecordStore rs = RecordStore.openRecordStore("_db_x", true);
        rs.addRecord(new byte[3], 0, 3);
        rs.addRecord(new byte[] {2, 0, 0, 0, 1}, 0, 5);
        rs.closeRecordStore();
        OutputStream out = new RecordStoreManager().openOutput("_db_y");
        out.write(new byte[] {2, 0, 1});
        out.close();
        for (String name : new String[] {"x", "y"}) {
            String key = "3881" + Integer.toHexString(name.charAt(0)) + "3F";
            assertNull(run(key + "90").objStack[0]);
            assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("_db_" + name));
            assertEquals("hi", run(key + "388268693F91" + key + "90").objStack[0]);
        }
        // Afterwards no record store remains at all, which listRecordStores reports as null.
        run("9A");
        assertNull(RecordStore.listRecordStores());
    }

    /**
     * Reads every byte so any error raised while reading surfaces in the caller, and closes the
     * stream even when a read throws.
     */
    static void drain(InputStream in) throws IOException {
        try {
            while (in.read() != -1) {
            }
        } finally {
            in.close();
        }
    }

    @Test
    public void tablePutGetAndTone() {
        // new table, dup, put k=v, get k; then tone note 60, 100 ms, volume 50 (op 155)
        ScriptInterpreter in = run("9642 38816B3F 3881763F 98 38816B3F 97 003C 0064 0032 9B");
        // After put and get only "v" is left on the object stack, and the tone takes its three
        // ints, so the int stack ends empty.
        assertEquals(1, in.objSp);
        assertEquals("v", in.objStack[0]);
        assertEquals(0, in.intSp);
    }
}
