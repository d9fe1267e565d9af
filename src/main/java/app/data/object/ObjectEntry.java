package app.data.object;

import app.data.Persistable;
import app.data.value.ByteValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.canvas.RichTextBox;

import java.io.IOException;

/**
 * Type byte, then a flags byte, then the optional extra and child in that order.
 */
public final class ObjectEntry implements Persistable {
   public byte type;
   public byte kind;
   public RichTextBox extra = null;
   public ObjectRecord child = null;

   public ObjectEntry() {
   }

   public ObjectEntry(byte type) {
      this.type = type;
      this.extra = null;
   }

   public ObjectEntry(ObjectReader r) throws IOException {
      this.read(r);
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeByte(this.type);
      // kind in the upper bits, bit 0: extra present, bit 1: child present
      byte flags = (byte)(this.kind << 2);
      flags = (byte)(flags | (this.extra != null?1:0));
      flags = (byte)(flags | (this.child != null?2:0));
      w.writeByte(flags);
      if(this.extra != null) {
         this.extra.write(w);
      }

      if(this.child != null) {
         this.child.write(w);
      }

   }

   public final void read(ObjectReader r) throws IOException {
      this.type = r.readByte();
      ByteValue bv = new ByteValue(r.readByte());
      if(bv.hasFlag1()) {
         this.extra = new RichTextBox();
         this.extra.read(r);
      }

      if(bv.hasFlag2()) {
         this.child = new ObjectRecord(r);
      }

      this.kind = bv.value;
      this.kind = (byte)((this.kind & 0xFF) >>> 2);
   }

   public final String toString() {
      return "CLASS{62}";
   }
}
