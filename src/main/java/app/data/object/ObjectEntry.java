/*
 * Stores one entry made of a type byte, a kind, and two optional parts: a tooltip box and a timer
 * record. write packs the kind and the presence of each optional part into one flags byte. read
 * unpacks that same byte to decide which parts follow it.
 */
package app.data.object;

import app.data.Persistable;
import app.data.value.ByteValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.canvas.RichTextBox;

import java.io.IOException;

/**
 * Type byte, then a flags byte, then the optional tooltip and timer in that order.
 */
public final class ObjectEntry implements Persistable {
   public byte type;
   /**
    * Only values 0 to 63 survive a round trip, because write shifts the kind left by two bits
    * inside a single byte.
    */
   public byte kind;
   public RichTextBox tooltip = null;
   public ObjectRecord timer = null;

   public ObjectEntry() {
   }

   public ObjectEntry(byte type) {
      this.type = type;
      this.tooltip = null;
   }

   /**
    * Builds the entry straight from the stream, so the reader must be positioned at the entry's
    * type byte.
    */
   public ObjectEntry(ObjectReader r) throws IOException {
      this.read(r);
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeByte(this.type);
      // kind in the upper bits, bit 0: tooltip present, bit 1: timer present
      byte flags = (byte)(this.kind << 2);
      flags = (byte)(flags | (this.tooltip != null?1:0));
      flags = (byte)(flags | (this.timer != null?2:0));
      w.writeByte(flags);
      if(this.tooltip != null) {
         this.tooltip.write(w);
      }

      if(this.timer != null) {
         this.timer.write(w);
      }

   }

   public final void read(ObjectReader r) throws IOException {
      this.type = r.readByte();
      // The flags byte is wrapped in a ByteValue so that its low bits can be tested.
      ByteValue flags = new ByteValue(r.readByte());
      if(flags.hasFlag1()) {
         this.tooltip = new RichTextBox();
         this.tooltip.read(r);
      }

      if(flags.hasFlag2()) {
         this.timer = new ObjectRecord(r);
      }

      this.kind = flags.value;
      // Masking with 0xFF before the unsigned shift drops the two presence bits. For example, kind
      // 5 with both parts present is written as 0x17, and this line turns it back into 5.
      this.kind = (byte)((this.kind & 0xFF) >>> 2);
   }

   public final String toString() {
      return "CLASS{62}";
   }
}
