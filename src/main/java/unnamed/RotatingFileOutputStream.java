/*
 * Writes bytes into a series of files, starting a new file for the next byte once maxBytes bytes
 * have gone into the current one. The first file uses the bare base name, and later ones get _1,
 * _2 and so on.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class RotatingFileOutputStream extends OutputStream
{
	private final int maxBytes;
	private final String baseName;
	private OutputStream current;
	private int fileIndex;
	private int bytesWritten;

	public RotatingFileOutputStream(final String baseName, final int maxBytes) throws IOException {
		this.baseName = baseName;
		this.maxBytes = maxBytes;
		fileIndex = 0;
		bytesWritten = 0;
		rotate();
	}

	// Closes the current file and opens the next numbered one
	private void rotate() throws IOException {
		if(current!=null) current.close();
		current = new FileSink(baseName + (fileIndex == 0 ? "" : "_" + fileIndex));
		bytesWritten = 0;
		fileIndex++;
	}

	public final void close() throws IOException {
		current.close();
		// Remove a leftover file with the next index
		FileSink.delete(baseName + '_' + fileIndex);
	}

	public final void flush() throws IOException {
		current.flush();
	}

	public final void write(int value) throws IOException {
		// With maxBytes 3, the fourth byte written closes the current file and opens the next one,
		// so no empty file is opened after the last byte.
		if(bytesWritten>=maxBytes) rotate();
		current.write(value);
		bytesWritten++;
	}
}
