/*
 * Runs a C-style loop on one widget: head once, then body while guard leaves a true BooleanValue,
 * with step after each body pass. A missing guard means the loop repeats until the body leaves an
 * EndMarker in result, and an EndMarker also breaks out of a guarded loop early. The four parts
 * are serialized as nullable tagged nodes in head, guard, step, body order.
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
// while/for: инициализация (head), условие (guard), шаг (step), тело блока.
// ===========================================================================

public final class WhileNode implements Form {
    private Form head;     // инициализация
    private Form guard;    // условие, результат - BooleanValue в result
    private Form step;     // шаг
    private Form body;     // тело блока

    public WhileNode() {}

    @Override
    public void handle(Widget w) {
        // Without a body, even head is skipped.
        if (body == null) return;

        if (head != null) head.handle(w);
        if (step != null) {
            if (guard == null) {
                for (;;) {
                    body.handle(w);
                    // Checking before step means a breaking pass skips the step, as a break does
                    // in a for loop.
                    if (w.result instanceof EndMarker) break;
                    step.handle(w);
                }
            } else {
                guard.handle(w);
                // A non-BooleanValue in result counts as false and ends the loop.
                while (w.result instanceof BooleanValue && ((BooleanValue)w.result).value) {
                    body.handle(w);
                    if (w.result instanceof EndMarker) break;
                    step.handle(w);
                    guard.handle(w);
                }
            }
        } else {
            if (guard == null) {
                // With neither step nor guard, the body runs at least once and repeats until it
                // leaves an EndMarker.
                do {
                    body.handle(w);
                } while (!(w.result instanceof EndMarker));
            } else {
                // Here the guard is run again at the top of every pass, as in the guarded branch
                // above but with no step.
                do {
                    guard.handle(w);
                    if (! (w.result instanceof BooleanValue)) break;
                    if (! ((BooleanValue)w.result).value) break;
                    body.handle(w);
                } while (!(w.result instanceof EndMarker));
            }
        }
    }

    @Override
    public void write(ObjectWriter o) throws IOException {
        TypeCodec.writeNullable(o, head);
        TypeCodec.writeNullable(o, guard);
        TypeCodec.writeNullable(o, step);
        TypeCodec.writeNullable(o, body);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        head = TypeCodec.readNullable(in);
        guard = TypeCodec.readNullable(in);
        step = TypeCodec.readNullable(in);
        body = TypeCodec.readNullable(in);
    }
}
