package app.data.object;

import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

/**
 * Array of entries written with a short count; an empty array and null both write a count of zero.
 */
public final class ObjectTable implements Persistable {
   public boolean enabled = true;
   public ObjectEntry[] entries = null;

   /**
    * Adds elapsed to each pending timer; entries without a timer are left alone.
    */
   public final void advance(int elapsed) {
      if(this.entries != null) {
         for(int i = 0; i < this.entries.length; ++i) {
            if(this.entries[i].timer != null) {
               ObjectRecord timer = this.entries[i].timer;
               timer.elapsed += elapsed;
               // once the timer passes its limit, the record's payload replaces the entry
               if(timer.elapsed > timer.limit) {
                  this.entries[i] = timer.payload;
                  // Clearing timer keeps the swapped-in payload from being advanced or replaced
                  // again.
                  this.entries[i].timer = null;
               }
            }
         }
      }

   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeBoolean(this.enabled);
      if(this.entries == null) {
         w.writeShort(0);
      } else {
         w.writeShort((short)this.entries.length);

         for(short i = 0; i < this.entries.length; i = (short)(i + 1)) {
            this.entries[i].write(w);
         }

      }
   }

   public final void read(ObjectReader r) throws IOException {
      this.enabled = r.readBoolean();
      short length = r.readShort();
      // A count of zero or less gives no entries, as write wrote for null or an empty array.
      if(length > 0) {
         this.entries = new ObjectEntry[length];

         for(short i = 0; i < length; i = (short)(i + 1)) {
            this.entries[i] = new ObjectEntry(r);
         }

      } else {
         this.entries = null;
      }
   }

   /**
    * One entry per byte, each taking that byte as its type; an empty array gives an empty table.
    */
   public final void initFromBytes(byte[] data) {
      this.entries = new ObjectEntry[data.length];

      for(short i = 0; i < data.length; i = (short)(i + 1)) {
         this.entries[i] = new ObjectEntry(data[i]);
      }

   }

   public final String toString() {
      return "CLASS{66}";
   }
}
