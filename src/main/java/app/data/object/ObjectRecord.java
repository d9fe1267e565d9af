/*
 * Holds two int counters, a flags byte, a private short tag and an ObjectEntry payload, in the
 * stream order given by the class comment. Because an ObjectEntry can carry its own ObjectRecord
 * as a timer, records and entries can nest inside each other.
 */
package app.data.object;

import app.data.Persistable;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

/**
 * Field order on the wire is tag, flags, limit, elapsed, then the payload entry; read must mirror write
 * exactly.
 */
public final class ObjectRecord implements Persistable {
   public int limit;
   public int elapsed;
   public byte flags;
   private short tag;
   public ObjectEntry payload;

   public ObjectRecord() {
   }

   public ObjectRecord(ObjectReader r) throws IOException {
      this.read(r);
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeShort(this.tag);
      w.writeByte(this.flags);
      w.writeInt(this.limit);
      w.writeInt(this.elapsed);
      // payload must be set before write is called, since it is written with no null check.
      this.payload.write(w);
   }

   public final void read(ObjectReader r) throws IOException {
      this.tag = r.readShort();
      this.flags = r.readByte();
      this.limit = r.readInt();
      this.elapsed = r.readInt();
      // read builds a new ObjectEntry every time, so a payload object from an earlier read is
      // never reused.
      this.payload = new ObjectEntry(r);
   }

   public final String toString() {
      return "CLASS{53}";
   }
}
