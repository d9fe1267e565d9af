/*
 * Wraps one long, defaulting to 0, that is written and read as a single long and printed in
 * decimal.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class LongValue extends AbstractValue {
   public long value;

   public LongValue() {
      this.value = 0L;
   }

   public LongValue(long value) {
      this.value = value;
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeLong(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readLong();
   }

   public final String toString() {
      return this.value + "";
   }
}
