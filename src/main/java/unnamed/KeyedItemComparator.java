/*
 * Orders two KeyedItem objects by the natural String ordering of their keys.
 */
package unnamed;

public final class KeyedItemComparator implements KeyComparator
{

	KeyedItemComparator() {
	}

	public final int compare(final Object first, final Object second) {
		KeyedItem k1 = (KeyedItem) first;
		KeyedItem k2 = (KeyedItem) second;
		return k1.key.compareTo(k2.key);
	}
}
