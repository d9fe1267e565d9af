package app.script;

import app.util.TypeCodec;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import widgets.Form;

// ===========================================================================
// Цикл: пока условие (first) даёт истинный BooleanValue, выполняет тело
// (second); EndMarker в result прерывает цикл.
// ===========================================================================

public final class RepeatNode implements Form {
    private Form first;
    private Form second;

    public RepeatNode() {}

    @Override
    public void handle(Widget w) {
        // With no body nothing runs; with no condition only an EndMarker ends the loop.
        if (second == null) return;
        if (first == null) {
            do {
                second.handle(w);
            } while (!(w.result instanceof EndMarker));
        } else {
            do {
                first.handle(w);
                // Condition runs before each pass; a non-BooleanValue or false result exits before
                // the body.
                if (! (w.result instanceof BooleanValue)) break;
                if (! ((BooleanValue)w.result).value) break;
                second.handle(w);
            } while (!(w.result instanceof EndMarker));
        }
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        TypeCodec.writeNullable(o, first);
        TypeCodec.writeNullable(o, second);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        first = TypeCodec.readNullable(in);
        second = TypeCodec.readNullable(in);
    }
}
