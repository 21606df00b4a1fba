/*
 * Decodes a range of a byte array into Text.
 */
package unnamed;

public abstract class ChunkDecoder
{
	public abstract Text decode(final byte[] data, int offset, final int length);
}
