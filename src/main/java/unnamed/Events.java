/*
 * Loads content for a menu by name (opcode 104). The bytes come from the given stream, or when it
 * is null from the resource named name; they are decoded with the loader (taken whole when there
 * is none) and the Text becomes the menu's data, set on the platform's queue when there is one.
 * A missing or unreadable resource leaves the data as it was.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Events {
    public static final Events instance = new Events();

    public final void dispatch(Platform platform, InputStream in, ChunkDecoder loader, String name,
            final Menu menu) {
        if (in == null) {
            in = Events.class.getResourceAsStream("/" + name);
        }
        if (in == null) {
            return;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            final byte[] buf = new byte[256];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
        } catch (IOException e) {
            return;
        }
        final byte[] bytes = out.toByteArray();
        final Text text = loader == null ? new Text(bytes, 0, bytes.length) : loader.decode(bytes, 0, bytes.length);
        final Runnable set = new Runnable() {
            public final void run() {
                menu.data = text;
            }
        };
        if (platform != null) {
            platform.runLater(set);
        } else {
            set.run();
        }
    }
}
