/*
 * Groups exactly four ObjectTable layers under one enabled flag. It writes and reads the flag
 * first, then each layer in index order.
 */
package app.data.object;

import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class ObjectGroup implements Persistable {
   public boolean enabled;
   public final ObjectTable[] layers;

   public ObjectGroup() {
      this.enabled = true;
      // The four tables are created up front and the array is final, so read fills the existing
      // tables in place instead of replacing them.
      this.layers = new ObjectTable[]{new ObjectTable(), new ObjectTable(), new ObjectTable(), new ObjectTable()};
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeBoolean(this.enabled);

      // The layer count of 4 is fixed and is not stored, so writer and reader must agree on it.
      for(int i = 0; i < 4; ++i) {
         this.layers[i].write(w);
      }

   }

   public final void read(ObjectReader r) throws IOException {
      this.enabled = r.readBoolean();

      for(int i = 0; i < 4; ++i) {
         this.layers[i].read(r);
      }

   }

   public final String toString() {
      return "CLASS{35}";
   }
}
