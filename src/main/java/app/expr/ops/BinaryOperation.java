/*
 * Base for two-operand expression nodes: it holds the left and right operand forms and serializes
 * them left then right, so read restores them in the same order write produced them, while
 * subclasses supply handle.
 */
package app.expr.ops;

import app.util.TypeCodec;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import widgets.Form;
import widgets.Panel;
import java.io.IOException;

public abstract class BinaryOperation implements Panel {

    public Form left = null;
    public Form right = null;

    public BinaryOperation() {
    }

    @Override
    public final void write(ObjectWriter writer) throws IOException {
        TypeCodec.writeTagged(writer, this.left);
        TypeCodec.writeTagged(writer, this.right);
    }

    @Override
    public final void read(ObjectReader reader) throws IOException {
        this.left = TypeCodec.readRequired(reader);
        this.right = TypeCodec.readRequired(reader);
    }
}
