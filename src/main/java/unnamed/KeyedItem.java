/*
 * Pairs a fixed string key with a changeable page reference; the shared comparator orders items by
 * their keys.
 */
package unnamed;

public class KeyedItem
{
	public final String key;

	public Page page;

	public static final KeyComparator COMPARATOR = new KeyedItemComparator();

	public KeyedItem(final String key, final Page page) {
		this.key = key;
		this.page = page;
	}

	public KeyedItem(final String key) {
		this.key = key;
	}
}
