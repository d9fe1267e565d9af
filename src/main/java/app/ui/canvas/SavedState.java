/*
 * Pairs an optional Button with an owner element and rebuilds both straight from a reader in its
 * constructor. write prefixes the button with a presence flag, and read creates a fresh Button
 * only when that flag is true. The owner always follows the button, so write and read must keep
 * this order.
 */
package app.ui.canvas;

import app.data.ObjectCodec;
import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.map.Button;
import app.ui.Element;

import java.io.IOException;

final class SavedState implements Persistable {
    Button layoutData;
    Element owner;
    public SavedState(ObjectReader buf) throws IOException {
        read(buf);
    }

    @Override
    public final void write(ObjectWriter out) throws IOException {
        if (this.layoutData != null) {
            out.writeBoolean(true);
            this.layoutData.write(out);
        } else {
            out.writeBoolean(false);
        }

        ObjectCodec.write(out, this.owner);
    }

    @Override
    public final void read(ObjectReader buf) throws IOException {
        if (buf.readBoolean()) {
            this.layoutData = new Button();
            this.layoutData.read(buf);
        }
        this.owner = (Element) ObjectCodec.read(buf);
    }

}
