/*
 * Pairs a Style with its hash code, computed once at construction.
 */
package app.format;

final class CacheEntry {

	Style style;

	int hash;

	public CacheEntry(Style style) {
		super();
		this.style = style;
		hash = style.hashCode();
	}

}
