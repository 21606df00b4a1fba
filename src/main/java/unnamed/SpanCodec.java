/*
 * Encodes span insert records. read builds a span from two longs and registers it with this codec;
 * write emits tag byte 16 followed by the span's length and position; apply hands the span taken
 * from the source to the writer's insert.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class SpanCodec implements Codec, Accessor {

	public static final SpanCodec INSTANCE = new SpanCodec();

	public static void register( final Registry registry, final Span span) {
		registry.add(INSTANCE, span);
	}

	public final void read( DataInput input, final Registry registry,
			final ContextSource context) throws IOException {
		readSpan(input, registry);

	}

	public static void readSpan( DataInput input, final Registry registry)
			throws IOException {
		registry.add(INSTANCE, new Span(input.readLong(), input.readLong()));
	}

	public final void apply(final Writer writer, final Source source) {
		writer.insert((Span) source.take());
	}

	/**
	 * The two longs written here must match, in order, the two that readSpan consumes.
	 */
	public final void write(final DataOutput output, final Source source) throws IOException {
		output.writeByte(16);
		Span span = (Span) source.take();
		output.writeLong(span.length);
		output.writeLong(span.position);
	}
}
