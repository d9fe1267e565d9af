/*
 * Wraps one byte that can also act as a set of four flag bits. One constructor builds the bits and
 * the hasFlag tests read them back, while the stream carries the byte unchanged.
 */
package app.data.value;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class ByteValue extends AbstractValue {
   public byte value = 0;

   public ByteValue() {
      this.value = 0;
   }

   public ByteValue(byte value) {
      this.value = value;
   }

   public ByteValue(int value) {
      // Only the low eight bits are kept, so 300 becomes 44.
      this.value = (byte)value;
   }

   /**
    * Each true argument sets its own bit, so (true, false, true, false) gives 5.
    */
   public ByteValue(boolean f1, boolean f2, boolean f4, boolean f8) {
      this.value = 0;
      if(f1) {
         this.value |= 1;
      }

      if(f2) {
         this.value |= 2;
      }

      if(f4) {
         this.value |= 4;
      }

      if(f8) {
         this.value |= 8;
      }

   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeByte(this.value);
   }

   public final void read(ObjectReader r) throws IOException {
      this.value = r.readByte();
   }

   public final boolean hasFlag1() {
      // The mask keeps only the chosen bit, so the test also works when the byte is negative.
      return (this.value & 1) != 0;
   }

   public final boolean hasFlag2() {
      return (this.value & 2) != 0;
   }

   public final boolean hasFlag4() {
      return (this.value & 4) != 0;
   }

   public final boolean hasFlag8() {
      return (this.value & 8) != 0;
   }

   public final String toString() {
      return this.value + "";
   }
}
