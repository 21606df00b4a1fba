/*
 * Loads and saves a page through streams that subclasses supply. A stream starts with marker byte
 * -128 and a long. load then reads a count-prefixed list of checksums, the page and its messages.
 * It accepts the result only if the page's own checksums equal that list exactly. A wrong marker,
 * a mismatch or any exception makes load return null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StoreManager {
	public abstract void open(final String name);

	public abstract void close();

	public final LoadedState load(String name) {
		InputStream in = null;
		DataInputStream din = null;
		Page page = null;
		long checksum = 0;

		try {
			in = openInput(name);
			din = new DataInputStream(in);

			if (din.readByte() == -128) {
				checksum = din.readLong();

				long[] sumsA = new long[din.readInt()];

				for (int i = 0; i < sumsA.length; i++) {
					sumsA[i] = din.readLong();
				}

				page = FormatReader.INSTANCE.read(din);
				(new MessageReader(page, din)).readAll();
				long[] sumsB = page.checksums();

				if (checksumsDiffer(sumsA, sumsB)) {
					return null;
				}
			} else {
				return null;
			}
		} catch (final Exception ex) {
			return null;
		} finally {
			// Each close is attempted on its own and its failure is ignored, so a stream left null
			// by a failed open cannot replace the value already chosen for return.
			try {
				din.close();
			} catch (final Exception ex) {
			}

			try {
				in.close();
			} catch (final Exception ex) {
			}

		}

		if (null == page) {
			return null;
		}

		return new LoadedState(checksum, page);
	}

	/**
	 * Arrays of different lengths always differ; {5,7} and {5,8} differ at index 1.
	 */
	private static boolean checksumsDiffer( long[] expected,
			final long[] actual) {
		if (expected.length != actual.length) {
			return true;
		} else {
			for (int i = 0; i < expected.length; i++) {
				if (expected[i] != actual[i]) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Writes the marker, the state's long and the page's checksums, then lets ResultFlag write the
	 * page; its success flag is returned, while any exception gives false.
	 */
	public final boolean save(String name, LoadedState state) {
		if (null == state.page) {
			return false;
		}

		OutputStream out = null;
		DataOutputStream dout = null;
		ResultFlag writer = null;
		try {
				out = openOutput(name);
				dout = new DataOutputStream(out);
				dout.writeByte(-128);
				dout.writeLong(state.checksum);
				long[] sums = state.page.checksums();
				dout.writeInt(sums.length);
				for (int i = 0; i < sums.length; i++) {
					dout.writeLong(sums[i]);
				}
				writer = new ResultFlag(dout);
				writer.write(state.page);
		} catch (final Exception ex) {
			return false;
		} finally {
			try {
				dout.close();
			} catch (final Exception ex) {
			}

			try {
				out.close();
			} catch (final Exception ex) {
			}
		}

		return writer.success;
	}

	public abstract InputStream openInput(final String name) throws Exception;

	public abstract OutputStream openOutput(final String name) throws Exception;
}
