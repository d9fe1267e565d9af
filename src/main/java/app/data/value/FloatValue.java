/*
 * Wraps one float, defaulting to 0.0, that is written and read as a single float and printed in
 * Java's standard float text.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class FloatValue extends AbstractValue {
   public float value;

   public FloatValue() {
      this.value = 0.0F;
   }

   public FloatValue(float value) {
      this.value = value;
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeFloat(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readFloat();
   }

   public final String toString() {
      return this.value + "";
   }
}
