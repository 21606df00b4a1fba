/*
 * Output stream into one named file. MicroEmulator here serves no file connection, so the name is
 * a plain file path; opening an existing file empties it.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileSink extends FileOutputStream {
    public FileSink(String name) throws IOException {
        super(name);
    }

    public static void delete(String name) {
        new File(name).delete();
    }
}
