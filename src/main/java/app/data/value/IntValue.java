/*
 * Wraps one int for streaming and comparison. Two IntValue objects are equal when their ints
 * match, and the int itself serves as the hash code.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class IntValue extends AbstractValue {
   public int value;
   private boolean loaded = false;

   public IntValue() {
      this.value = 0;
   }

   public IntValue(int value) {
      this.value = value;
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeInt(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readInt();
      this.loaded = true;
   }

   /**
    * equals and hashCode both depend only on value. An IntValue used as a hash key must therefore
    * not have its value changed while it is stored.
    */
   public final boolean equals(Object obj) {
      boolean b;
      if(obj == null) {
         b = false;
      } else if(this.getClass() != obj.getClass()) {
         b = false;
      } else {
         IntValue iv = (IntValue)obj;
         b = this.value == iv.value;
      }

      return b;
   }

   public final int hashCode() {
      return this.value;
   }

   public final String toString() {
      return "" + this.value;
   }
}
