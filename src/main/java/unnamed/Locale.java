/*
 * The device's language and screen habits. Its strings come from the resource "/<name>.lang",
 * name being microedition.locale (or "en"): UTF-8 lines of key=value. lookup gives a key's text,
 * or the key itself when the table has none; spell renders a text word by word through current's
 * table. fullRedraw, set through Display.setFlag, makes every flush cover the whole canvas.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Locale {
    public static final Locale current = new Locale(System.getProperty("microedition.locale"));
    public static final Locale instance = current;
    public boolean fullRedraw;
    private final Hashtable strings = new Hashtable();

    public Locale(String name) {
        try {
            final InputStream in = Locale.class.getResourceAsStream("/" + (name == null ? "en" : name) + ".lang");
            if (in == null) {
                return;
            }
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0;) {
                out.write(b);
            }
            in.close();
            final String all = new String(out.toByteArray(), "UTF-8") + "\n";
            for (int start = 0, end; (end = all.indexOf('\n', start)) >= 0; start = end + 1) {
                final String line = all.substring(start, end);
                final int eq = line.indexOf('=');
                if (eq > 0) {
                    this.strings.put(line.substring(0, eq), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
        }
    }

    public final String lookup(String key) {
        final Object text = this.strings.get(key);
        return text == null ? key : (String) text;
    }

    public static String spell(String text) {
        final StringBuffer out = new StringBuffer();
        int start = 0;
        for (int end; (end = text.indexOf(' ', start)) >= 0; start = end + 1) {
            out.append(current.lookup(text.substring(start, end))).append(' ');
        }
        return out.append(current.lookup(text.substring(start))).toString();
    }
}
