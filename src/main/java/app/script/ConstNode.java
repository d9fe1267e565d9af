/*
 * Holds one int, written to and read from a stream as a plain int. Equality and hash use only that
 * value, so two ConstNodes with equal values act as the same key in a hash table.
 */
package app.script;

import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import widgets.Form;

// ===========================================================================
// Узел с целым значением; равенство и хеш считаются по этому значению.
// ===========================================================================

public final class ConstNode implements Form {
    private int value;
    private Form inner = null;

    public ConstNode() {}

    @Override
    public void handle(Widget w) {
        if (inner != null) inner.handle(w);
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        o.writeInt(value);
        Object.class.hashCode();
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        value = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Any object of another class returns false here, so the cast below cannot fail.
        if (getClass() != o.getClass()) return false;
        ConstNode c = (ConstNode) o;
        return value == c.value;
    }

    @Override
    public int hashCode() {
        // Returning the value itself keeps hashCode consistent with equals, because equal values
        // give equal hashes.
        return value;
    }
}
