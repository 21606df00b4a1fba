/*
 * StoreManager over MIDP record stores, one store per name. Writing buffers the bytes and, on
 * close, replaces the store with record 1 holding the Adler-32 checksum as 8 bytes and record 2
 * holding the data; reading goes through RecordStoreInputStream, which checks that sum. open(name)
 * drops one store, so the name reads as missing, and close() drops them all.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreManager extends StoreManager {
    public final void open(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
        }
    }

    public final void close() {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            this.open(names[i]);
        }
    }

    // A name with no store gives null.
    public final InputStream openInput(String name) throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return new RecordStoreInputStream(name);
            }
        }
        return null;
    }

    public final OutputStream openOutput(final String name) {
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                byte[] data = this.toByteArray();
                byte[] sum = new byte[8];
                long adler = ByteCodec.checksum(1, data);
                ByteCodec.writeInt((int) (adler >>> 32), sum, 0);
                ByteCodec.writeInt((int) adler, sum, 4);
                RecordStoreManager.this.open(name);
                try {
                    RecordStore store = RecordStore.openRecordStore(name, true);
                    store.addRecord(sum, 0, 8);
                    store.addRecord(data, 0, data.length);
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                    throw new IOException(e.getMessage());
                }
            }
        };
    }
}
