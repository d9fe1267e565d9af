/*
 * Wraps one boolean, defaulting to false, that is written and read as a single boolean on the
 * stream and printed as true or false.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class BooleanValue extends AbstractValue {
   public boolean value;

   public BooleanValue() {
      this.value = false;
   }

   public BooleanValue(boolean value) {
      this.value = value;
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeBoolean(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readBoolean();
   }

   public final String toString() {
      return this.value?"true":"false";
   }
}
