/*
 * Reads all records of an RMS record store as one byte stream. The constructor opens the store and
 * takes the expected checksum from record 1. read then walks records 2 onward: it serves bytes
 * from the current record buffer and fetches the next record when the buffer is used up. The end
 * of the records shows up as InvalidRecordIDException. At that point the expected and actual
 * checksums are compared, and the stream either ends with -1 or throws.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreInputStream extends InputStream
{
	private RecordStore store;
	private int recordIndex;
	private final long expectedChecksum;
	private long actualChecksum;
	private byte[] buffer;
	private int offset;

	/**
	 * A first record shorter than 8 bytes cannot hold the checksum, so construction fails and the
	 * store is closed again, as it is when fetching that record fails; buffer is cleared so that
	 * the first read fetches record 2.
	 */
	public RecordStoreInputStream(final String name) throws IOException {
		try {
			store = RecordStore.openRecordStore(name, false);
			recordIndex = 1;
			offset = 0;
			// The first record holds the expected checksum
			buffer = store.getRecord(recordIndex++);
			if (buffer.length < 8) {
				close();
				throw new IOException("checksum1");
			}
			expectedChecksum = ByteCodec.readChecksum(buffer, 0);
			actualChecksum = 1;
			buffer = null;
		} catch (RecordStoreException ex) {
			close();
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Counts only the bytes left in the current record, never those in later records.
	 */
	public final int available() throws IOException {
		if ((buffer != null) && (offset != buffer.length)) {
			return buffer.length - offset;
		} else {
			return 0;
		}
	}

	/**
	 * Closing an already closed stream throws, because store is null by then; the fields are reset
	 * even when closing the store fails.
	 */
	public final void close() throws IOException {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (RecordStoreException ex) {
				throw new IOException(ex.getMessage());
			} finally {
				store = null;
				buffer = null;
				offset = 0;
			}
			super.close();
		} else {
			throw new IOException();
		}
	}

	public final int read() throws IOException {

		if ((buffer == null) || (offset == buffer.length)) {
			try {
				// Records whose content comes back null are skipped until a record with data is
				// found.
				do {
					buffer = store.getRecord(recordIndex++);
					offset = 0;
				} while (buffer == null);
				// Each fetched record is added to the running Adler-32 sum.
				actualChecksum = ByteCodec.checksum(actualChecksum, buffer);
			} catch (InvalidRecordIDException ir) {
				// No more records: end of stream
				if (expectedChecksum == actualChecksum) {
					return -1;
				} else {
					throw new IOException("checksum2");
				}
			} catch (RecordStoreException ex) {
				throw new IOException(ex.getMessage());
			}

		}

		// The mask returns bytes as 0 to 255, so a data byte can never be mistaken for the -1 end
		// marker.
		return buffer[offset++] & 0xFF;
	}
}
