/*
 * Runs an ordered list of script nodes against one widget and adds a weight to GameMain's
 * pendingRequests counter each time it runs. load fills the list from an ObjectReader. Streams
 * with version below 19 hold plain Command records, and newer ones hold tagged nodes decoded by
 * TypeCodec. SwitchNode keeps one BlockNode per event code, reads its weight and items directly
 * when writing, and dispatches events to handle.
 */
package app.script;

import app.util.TypeCodec;
import app.data.Widget;
import app.io.stream.ObjectReader;
import app.main.GameMain;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import messages.Handler2;
import widgets.Form;

// ===========================================================================
// Блок команд: список узлов и weight, который при каждом запуске блока
// прибавляется к счётчику GameMain.
// ===========================================================================

public final class BlockNode implements Handler2 {
    private Hashtable cache;
    public byte weight;
    Vector items;

    public BlockNode() {
        cache = new Hashtable();
        weight = 1;
        items = new Vector();
    }

    /**
     * Runs items in order on the same widget, so each sees result as left by the one before.
     */
    @Override
    public final void handle(Widget w) {
        // A weight of zero or below adds nothing, and the byte type caps what one run can add at
        // 127.
        if (weight > 0) {
            GameMain.instance.pendingRequests += weight;
        }
        for (int i = 0; i < items.size(); i++) {
            Form item = (Form) items.elementAt(i);
            item.handle(w);
        }
    }

    public final void addNode(Form node) {
        items.addElement(node);
    }

    public final void load(ObjectReader in) throws IOException {
        // Clearing first makes load replace any nodes already held instead of appending to them.
        items.removeAllElements();
        weight = in.readByte();
        int n = in.readInt();
        if (in.version < 19) {
            for (int i = 0; i < n; i++) {
                Command c = new Command();
                c.read(in);
                addNode(c);
            }
            return;
        }
        for (int i = 0; i < n; i++) {
            Form node = TypeCodec.readRequired(in);
            addNode(node);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (int i = 0; i < items.size(); i++) {
            sb.append("        ");
            sb.append(items.elementAt(i).toString()).append('\n');
        }
        sb.append("    }\n");
        return sb.toString();
    }
}
