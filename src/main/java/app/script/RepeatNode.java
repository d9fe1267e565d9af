/*
 * Repeats a body node on one widget, optionally guarded by a condition checked before each pass,
 * and stops when a pass leaves an EndMarker in result. Condition and body are stored as nullable
 * tagged nodes in that order.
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
// Цикл: пока условие (condition) даёт истинный BooleanValue, выполняет тело
// (body); EndMarker в result прерывает цикл.
// ===========================================================================

public final class RepeatNode implements Form {
    private Form condition;
    private Form body;

    public RepeatNode() {}

    @Override
    public void handle(Widget w) {
        // Without a body nothing runs, not even the condition.
        if (body == null) return;
        if (condition == null) {
            // With no condition, the body runs at least once and keeps running until it leaves an
            // EndMarker in result; a body that never does so keeps looping.
            do {
                body.handle(w);
            } while (!(w.result instanceof EndMarker));
        } else {
            do {
                condition.handle(w);
                // A condition result that is not a BooleanValue ends the loop the same way false
                // does.
                if (! (w.result instanceof BooleanValue)) break;
                if (! ((BooleanValue)w.result).value) break;
                body.handle(w);
            } while (!(w.result instanceof EndMarker));
        }
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        TypeCodec.writeNullable(o, condition);
        TypeCodec.writeNullable(o, body);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        condition = TypeCodec.readNullable(in);
        body = TypeCodec.readNullable(in);
    }
}
