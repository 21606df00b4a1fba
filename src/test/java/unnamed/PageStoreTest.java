/*
 * Tests RecordStoreManager saving and loading a Page through an in-memory record store. One test
 * round-trips four kinds of entry. The others show load returning null when a stored checksum no
 * longer matches the page or the leading marker byte differs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

public class PageStoreTest {
    static StoreManager store;

    @BeforeClass
    public static void rms() {
        final MemoryRecordStoreManager rms = new MemoryRecordStoreManager();
        // MicroEmulator is a dynamic proxy that answers getRecordStoreManager with the in-memory
        // manager and returns null for anything else, so record stores stay in memory.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (p, m, a) -> m.getName().equals("getRecordStoreManager") ? rms : null));
        store = new RecordStoreManager();
    }

    static Page page() {
        Page page = new Page();
        // One Integer, one String, one int array and one KeyedItem, which are the kinds roundTrip
        // checks.
        page.insert(new Integer(7));
        page.insert("text");
        page.insert(new int[] {1, 2});
        page.insert(new KeyedItem("key"));
        return page;
    }

    // Writes what save writes, but with the given marker and checksums.
    static LoadedState write(String name, int marker, long[] sums) throws Exception {
        // The layout is a marker byte and a long, then the checksum count and each checksum, then
        // the page written by ResultFlag.
        DataOutputStream out = new DataOutputStream(store.openOutput(name));
        out.writeByte(marker);
        out.writeLong(1);
        out.writeInt(sums.length);
        for (int i = 0; i < sums.length; i++) {
            out.writeLong(sums[i]);
        }
        new ResultFlag(out).write(page());
        out.close();
        return store.load(name);
    }

    @Test
    public void roundTrip() {
        assertTrue(store.save("page", new LoadedState(42, page())));
        LoadedState loaded = store.load("page");
        // The checksum passed to LoadedState when saving, 42, comes back from load.
        assertEquals(42, loaded.checksum);
        Object[] e = new Object[4];
        loaded.page.entries.copyInto(e);
        assertEquals(new Integer(7), e[0]);
        assertEquals("text", e[1]);
        assertArrayEquals(new int[] {1, 2}, (int[]) e[2]);
        assertEquals("key", ((KeyedItem) e[3]).key);
    }

    @Test
    public void changedChecksum() throws Exception {
        long[] sums = page().checksums();
        // With marker -128 and the page's own checksums the load succeeds, but raising a single
        // checksum by one makes it return null.
        assertNotNull(write("good", -128, sums));
        sums[1]++;
        assertNull(write("bad", -128, sums));
    }

    @Test
    public void wrongMarker() throws Exception {
        // Marker 127 instead of -128 makes load return null even though the checksums match.
        assertNull(write("marker", 127, page().checksums()));
    }
}
