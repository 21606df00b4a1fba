/*
 * Writes a page: the format byte FormatReader expects, then one message per entry and per mark,
 * each through its codec. success turns true only once the whole page is written.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

public final class ResultFlag implements Source {
    public boolean success;
    private final DataOutput output;
    private Object[] args;
    private int readPos;

    public ResultFlag(DataOutput output) {
        this.output = output;
    }

    public final void write(Page page) throws IOException {
        this.output.writeByte(FormatReader.FORMAT);
        for (int i = 0; i < page.size(); i++) {
            this.writeItem(page, i);
        }
        this.success = true;
    }

    /**
     * Entries come first, then marks. A MessageCodec entry is stored as its two arguments in an
     * Object[]; every other entry is the codec's only argument.
     */
    public final void writeItem(Page page, int index) throws IOException {
        int count = page.entries.size();
        Object item = index < count ? page.entries.elementAt(index) : page.marks.elementAt(index - count);
        Accessor codec = index < count ? Page.codecFor(item) : MarkCodec.INSTANCE;
        this.args = item instanceof Object[] ? (Object[]) item : new Object[] {item};
        this.readPos = 0;
        codec.write(this.output, this);
    }

    public final Object take() {
        return this.args[this.readPos++];
    }
}
