/*
 * Maps event codes to BlockNodes and, when handled, runs the block whose key equals the incoming
 * widget's subtype; codes with no entry do nothing. The two factory methods build a one-entry
 * table under Codes.codeMouseClick. write lays out each block itself as key, weight, count and
 * then the nodes, and read rebuilds each block through BlockNode.load, which reads that same
 * layout. Streams below version 19 can carry only Command nodes.
 */
package app.script;

import app.data.Persistable;
import app.util.TypeCodec;
import app.data.Widget;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import messages.Codes;
import widgets.Form;

// ===========================================================================
// switch: ключи - коды событий (из messages.Codes), значения - BlockNode.
// ===========================================================================

public final class SwitchNode implements Persistable, Handler2, Form {
    private Hashtable entries;

    public SwitchNode() {
        this.entries = new Hashtable();
    }

    /** Скрипт из одной команды 'g' для кода Codes.codeMouseClick. */
    public static SwitchNode ofCommand(int typeId, int subtype) {
        BlockNode b = new BlockNode();
        b.addNode(new Command('g', typeId, subtype, null));
        SwitchNode sw = new SwitchNode();
        sw.putBlock(Codes.codeMouseClick, b);
        return sw;
    }

    public static SwitchNode of(Command cmd) {
        BlockNode b = new BlockNode();
        b.addNode(cmd);
        SwitchNode sw = new SwitchNode();
        sw.putBlock(Codes.codeMouseClick, b);
        return sw;
    }

    /**
     * A later put with the same code replaces the earlier block.
     */
    private void putBlock(int code, BlockNode block) {
        entries.put(new Integer(code), block);
    }

    @Override
    public final void handle(Widget w) {
        // Dispatch keys on subtype rather than typeId, so the script reacts to the event code
        // carried in the widget's subtype.
        Integer key = new Integer(w.subtype);
        Object block = entries.get(key);
        if (block != null) {
            ((messages.Handler2)block).handle(w);
        }
    }

    @Override
    public final void write(ObjectWriter o) throws IOException {
        // The count comes first so read knows how many key/block pairs follow; entry order follows
        // the Hashtable's enumeration and is not fixed.
        o.writeInt(entries.size());
        Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            Integer k = (Integer) e.nextElement();
            o.writeInt(k.intValue());
            BlockNode b = (BlockNode) entries.get(k);
            o.writeByte(b.weight);
            int n = b.items.size();
            o.writeInt(n);
            // Old streams have no type tags, so each node must be a Command whose fields are
            // written raw; any other node stops the write with a FormatException.
            if (o.version < 19) {
                for (int i = 0; i < n; i++) {
                    Form item = (Form) b.items.elementAt(i);
                    if (!(item instanceof Command)) {
                        throw new FormatException("Не могу сохранить скрипт в протоколе ниже 19 версии!");
                    }
                    ((Command)item).write(o);
                }
            } else {
                for (int i = 0; i < n; i++) {
                    Form item = (Form) b.items.elementAt(i);
                    TypeCodec.writeTagged(o, item);
                }
            }
        }
    }

    @Override
    public final void read(ObjectReader in) throws IOException {
        // A fresh table replaces the old one, so reading discards earlier entries rather than
        // merging into them.
        entries = new Hashtable();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            Integer k = new Integer(in.readInt());
            BlockNode b = new BlockNode();
            b.load(in);
            entries.put(k, b);
        }
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        Enumeration e = entries.keys();
        while (e.hasMoreElements()) {
            Integer k = (Integer) e.nextElement();
            sb.append("    ").append(Codes.decode(k.intValue()));
            sb.append(entries.get(k).toString());
        }
        sb.append("}");
        return sb.toString();
    }
}
