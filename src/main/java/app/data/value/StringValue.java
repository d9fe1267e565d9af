/*
 * Wraps a String that may be null. getValue and toString both turn null into an empty string, and
 * equals treats two null values as equal.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class StringValue extends AbstractValue {
   public String value;

   public StringValue() {
   }

   public StringValue(String value) {
      this.value = value;
   }

   public final String getValue() {
      return this.value != null?this.value:"";
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeString(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readString();
   }

   public final boolean equals(Object obj) {
      boolean b;
      if(obj == null) {
         b = false;
      } else if(this.getClass() != obj.getClass()) {
         b = false;
      } else {
         StringValue sv = (StringValue)obj;
         // Two StringValue objects that both hold null count as equal, which matches hashCode
         // returning 0 for null.
         b = this.value == null?sv.value == null:this.value.equals(sv.value);
      }

      return b;
   }

   public final int hashCode() {
      return this.value != null?this.value.hashCode():0;
   }

   public final String toString() {
      return this.value == null?"":"" + this.value;
   }
}
