/*
 * Describes an object to build as a type tag plus a list of key/value field settings. On each run
 * it creates a new instance from the tag through TypeCodec. It then feeds the instance one Widget
 * per field, carrying Codes.codeThis, the field key and the value, and leaves the instance in
 * result. A value that is itself a TypedNode is built first in a scratch widget, so nested objects
 * arrive as built objects rather than as descriptions.
 */
package app.script;

import app.util.TypeCodec;
import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import java.util.Vector;
import messages.Codes;
import widgets.Form;

// ===========================================================================
// Типизированное выражение: создаёт объект по типу и заполняет поля.
// ===========================================================================

public final class TypedNode implements Form {
    private byte type;
    private Vector fields;

    public TypedNode() {}

    /**
     * Builds a fresh object of the stored type on every run and leaves it in result.
     */
    @Override
    public void handle(Widget w) {
        Form object;
        try {
            object = TypeCodec.createByTag(type);
        } catch (IOException e) {
            // An unknown or unreadable tag ends the run with a RuntimeException, and w.result is
            // left unchanged.
            throw new RuntimeException("Ошибка при создании класса");
        }
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                Branch b = (Branch) fields.elementAt(i);
                // Any other value is passed as the node itself, without being run.
                if (b.value instanceof TypedNode) {
                    Widget inner = new Widget();
                    b.value.handle(inner);
                    object.handle(new Widget(Codes.codeThis, b.key, inner.result));
                } else {
                    object.handle(new Widget(Codes.codeThis, b.key, b.value));
                }
            }
        }
        w.result = object;
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        o.writeByte(type);
        // A null field list is written as count 0, and read leaves fields null for 0, so the two
        // round-trip.
        if (fields != null) {
            o.writeCompactInt(fields.size());
            for (int i = 0; i < fields.size(); i++) {
                Branch b = (Branch) fields.elementAt(i);
                o.writeInt(b.key);
                TypeCodec.writeTagged(o, b.value);
            }
        } else {
            o.writeCompactInt(0);
        }
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        type = in.readByte();
        // Count 0 returns early, so fields keeps whatever it already held; for a new node that is
        // null, which handle and toString treat as having no fields.
        int count = in.readCompactInt();
        if (count == 0) return;
        fields = new Vector();
        fields.ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            int k = in.readInt();
            Form v = TypeCodec.readRequired(in);
            fields.addElement(new Branch(k, v));
        }
    }

    @Override
    public String toString() {
        String s = "" + type;
        if (fields != null) {
            s += "(\n";
            for (int i = 0; i < fields.size(); i++) {
                Branch b = (Branch) fields.elementAt(i);
                s += "  |" + Codes.decode(b.key) + "|" + b.value.toString() + "\n";
            }
            s += ")";
        }
        return s;
    }
}
