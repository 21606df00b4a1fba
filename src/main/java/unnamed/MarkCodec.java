/*
 * Encodes mark records with the same layout as the span insert codec but tag byte 13. read builds
 * a span from two longs and registers it, write emits the tag then length and position, and apply
 * passes the span to the writer's mark.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class MarkCodec implements Codec, Accessor
{
	public static final MarkCodec INSTANCE = new MarkCodec();

	public static void register(final Registry registry, final Span span) {
		registry.add(INSTANCE, span);
	}

	public final void read(final DataInput input, final Registry registry, final ContextSource context) throws IOException {
		readSpan(input, registry);
	}

	public static void readSpan(final DataInput input, Registry registry) throws IOException {
		registry.add(INSTANCE, new Span(input.readLong(), input.readLong()));
	}

	public final void apply(final Writer writer, final Source source) {
		writer.mark((Span) source.take());
	}
	
	public final void write(final DataOutput output, final Source source) throws IOException {
		output.writeByte(13);
		Span span = (Span) source.take();
		output.writeLong(span.length);
		output.writeLong(span.position);
	}
}
