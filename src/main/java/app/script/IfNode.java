/*
 * Evaluates a condition node on the widget, then runs the then or else node on the same widget
 * depending on the result the condition left. The three parts are serialized as nullable tagged
 * values in a fixed order, and read takes them back in that same order.
 */
package app.script;

import app.util.TypeCodec;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import widgets.Form;

// ===========================================================================
// if/else
// ===========================================================================

public final class IfNode implements Form {
    private Form condition;
    private Form thenPart;
    private Form elsePart;

    public IfNode() {}

    @Override
    public void handle(Widget w) {
        // With no condition, neither branch runs, even when an else part exists.
        if (condition != null) {
            condition.handle(w);
            // Only a BooleanValue holding true picks thenPart; false, null or a result of any
            // other type falls through to elsePart.
            if (w.result instanceof BooleanValue && ((BooleanValue)w.result).value) {
                if (thenPart != null) thenPart.handle(w);
            } else if (elsePart != null) {
                elsePart.handle(w);
            }
        }
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        TypeCodec.writeNullable(o, condition);
        TypeCodec.writeNullable(o, thenPart);
        TypeCodec.writeNullable(o, elsePart);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        condition = TypeCodec.readNullable(in);
        thenPart = TypeCodec.readNullable(in);
        elsePart = TypeCodec.readNullable(in);
    }
}
