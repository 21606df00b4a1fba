/*
 * Message type 20: a KeyedItem holding a nested page, written as its UTF key, then the byte count
 * and bytes of the page as ResultFlag writes it. read rebuilds the page with FormatReader and a
 * MessageReader of its own, and apply inserts the item into the writer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PageCodec implements Codec, Accessor {
    public static final PageCodec INSTANCE = new PageCodec();

    public final void read(DataInput input, Registry registry, ContextSource context) throws IOException {
        String key = input.readUTF();
        byte[] bytes = new byte[input.readInt()];
        input.readFully(bytes);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        Page page = FormatReader.INSTANCE.read(in);
        new MessageReader(page, in).readAll();
        registry.add(INSTANCE, new KeyedItem(key, page));
    }

    public final void apply(Writer writer, Source source) {
        writer.insert(source.take());
    }

    public final void write(DataOutput output, Source source) throws IOException {
        output.writeByte(20);
        KeyedItem item = (KeyedItem) source.take();
        output.writeUTF(item.key);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ResultFlag(new DataOutputStream(bytes)).write(item.page);
        output.writeInt(bytes.size());
        output.write(bytes.toByteArray());
    }
}
