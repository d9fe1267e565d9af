package app.ui;

import app.data.Widget;
import app.data.value.StringValue;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import messages.Handler2;
import app.script.SwitchNode;

import java.io.IOException;

/**
 * Carries a script and a name code. The flags byte marks which of them are stored: bit 0 the
 * script, bit 1 the name code.
 */
public abstract class TabElement extends AlignedView implements Handler2 {
   public int nameCode;
   public app.script.Handler2 script;

   public TabElement(Style style) {
      super(style);
      this.nameCode = Codes.codeEmpty;
      this.script = null;
   }

   public void handle(Widget w) {
      super.handle(w);
      // Handles the call itself only when it is addressed to its own name code or to codeThis.
      // Everything else goes on to the script.
      if (w.typeId == this.nameCode || w.typeId == Codes.codeThis) {
         if (w.subtype == Codes.codeScript) {
            // A non-SwitchNode payload is ignored and the current script is returned.
            if (w.payload instanceof SwitchNode) {
               this.script = (SwitchNode) w.payload;
            }

            w.result = this.script;
            return;
         }

         if (w.subtype == Codes.codeName) {
            if (w.payload instanceof StringValue) {
               this.nameCode = Codes.encode(((StringValue) w.payload).value);
            }

            w.result = new StringValue(Codes.decode(this.nameCode));
            return;
         }
      }

      if (this.script != null) {
         this.script.handle(w);
      }

   }

   public void write(ObjectWriter w) throws IOException {
      super.write(w);
      byte flags = 0;
      // Only a SwitchNode is stored, so any other app.script.Handler2 script is lost on a round trip.
      if (this.script != null && this.script instanceof SwitchNode) {
         flags = (byte) (flags | 1);
      }

      if (this.nameCode != Codes.codeEmpty) {
         flags = (byte) (flags | 2);
      }

      w.writeByte(flags);
      if (this.script != null && this.script instanceof SwitchNode) {
         ((SwitchNode) this.script).write(w);
      }

      if (this.nameCode != Codes.codeEmpty) {
         w.writeInt(this.nameCode);
      }

   }

   public void read(ObjectReader r) throws IOException {
      super.read(r);
      byte flags = r.readByte();
      // Fields are read in the same order as write: the script first, then the name code.
      if ((flags & 1) > 0) {
         this.script = new SwitchNode();
         ((SwitchNode) this.script).read(r);
      } else {
         this.script = null;
      }

      if ((flags & 2) > 0) {
         this.nameCode = r.readInt();
      } else {
         this.nameCode = Codes.codeEmpty;
      }

   }
}
