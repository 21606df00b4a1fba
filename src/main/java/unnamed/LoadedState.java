/*
 * Holds a loaded page together with the long stored beside it.
 */
package unnamed;

public class LoadedState {

	public LoadedState(final long checksum, final Page page) {
		this.checksum = checksum;
		this.page = page;
	}

	public Page page;
	public long checksum;
}
