/*
 * A Widget that forwards itself as a message to a receiver chosen by kind: the incoming widget's
 * parent, Widget.gameHandler or Widget.serverSender, with the letter matched in either case. If
 * the payload is a Panel, it is first run on the incoming widget, and the result it leaves is sent
 * in its place. The original payload is restored afterwards. Serialization writes the kind char
 * after the Widget fields, and read consumes them in that same order.
 */
package app.script;

import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import messages.Codes;
import messages.Handler2;
import widgets.Form;
import widgets.Panel;

// ===========================================================================
// Команда: пересылает себя получателю, выбранному по kind
// ('l' - родитель входящего виджета, 'g' - gameHandler, 's' - serverSender).
// ===========================================================================

public final class Command extends Widget implements Panel {
    private char kind; // 'l' = parent of the incoming widget, 'g' = gameHandler, 's' = serverSender

    public Command() {}

    public Command(char kind, int type, int subtype, Object payload) {
        super(type, subtype, payload);
        this.kind = kind;
    }

    @Override
    public final void handle(Widget in) {
        Handler2 target;
        switch (kind) {
            case 'l':
            case 'L':
                target = in.parent;
                break;
            case 'g':
            case 'G':
                target = Widget.gameHandler;
                break;
            case 's':
            case 'S':
                target = Widget.serverSender;
                break;
            default:
                // Any other kind, including the zero char left by the no-arg constructor until
                // read runs, ends the call with a RuntimeException.
                throw new RuntimeException("Не знаю кому отправить сообщение id=" + kind);
        }
        // The finally block puts the original payload back even if the receiver throws, so the
        // same command behaves the same on later runs.
        Object saved = this.payload;
        try {
            if (this.payload instanceof Panel) {
                ((Form)this.payload).handle(in);
                this.payload = in.result;
            }
            target.handle(this);
            // The receiver's reply in this command's result is copied back to the caller's widget.
            in.result = result;
        } finally {
            this.payload = saved;
        }
    }

    @Override
    public final void write(ObjectWriter o) throws IOException {
        super.write(o);
        o.writeChar(kind);
    }

    @Override
    public final void read(ObjectReader in) throws IOException {
        super.read(in);
        kind = in.readChar();
    }

    @Override
    public final String toString() {
        String s = kind + "." + Codes.decode(this.typeId) + "." + Codes.decode(this.subtype) + "(";
        if (this.payload != null) {
            s += this.payload.toString();
        }
        s += ")";
        return s;
    }
}
