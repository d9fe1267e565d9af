/*
 * Wraps one short, defaulting to 0, that is written and read as a single short and printed in
 * decimal.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class ShortValue extends AbstractValue {
   public short value;

   public ShortValue() {
      this.value = 0;
   }

   public ShortValue(int value) {
      // The int is narrowed to 16 bits, so 70000 becomes 4464.
      this.value = (short)value;
   }

   public ShortValue(short value) {
      this.value = value;
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeShort(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readShort();
   }

   public final String toString() {
      return this.value + "";
   }
}
