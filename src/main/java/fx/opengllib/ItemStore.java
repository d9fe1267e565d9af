/*
 * An indexed collection of Mesh items with lookup, membership test and size.
 */
package fx.opengllib;

public interface ItemStore {
    public Mesh get(final int i);
    public boolean contains(Mesh item);
    public int size();
}
