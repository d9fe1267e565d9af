/*
 * Keeps an ordered list of Persistable items in a Vector and moves it to and from a stream. write
 * puts the item count and then each item through ObjectCodec, and read clears the list and
 * rebuilds it from the same layout. Typed getters cast the entry at an index to IntValue or
 * StringValue, and toString joins the items with commas.
 */
package app.data;

import app.data.value.IntValue;
import app.data.value.StringValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.script.Command;
import widgets.Panel;

import java.io.IOException;
import java.util.Vector;

public final class ItemList implements Panel {
   private Vector items = new Vector();

   public final int count() {
      return this.items.size();
   }

   public final Persistable getItem(int i) {
      // An index at or past the end gives null instead of an exception. A negative index is not
      // checked, so it reaches elementAt, which throws.
      return this.items.size() <= i?null:(Persistable)this.items.elementAt(i);
   }

   /**
    * Builds a fresh list in which every Command is run against w and replaced by its result; other
    * items pass through unchanged. The result goes out through w.result.
    */
   public final void handle(Widget w) {
      ItemList results = new ItemList();

      for(int i = 0; i < this.items.size(); ++i) {
         if(this.items.elementAt(i) instanceof Command) {
            ((Command)this.items.elementAt(i)).handle(w);
            // The command's result field is read only after its handle call, so it holds whatever
            // that call left there.
            results.add((Persistable)((Command)this.items.elementAt(i)).result);
         } else {
            results.add((Persistable)this.items.elementAt(i));
         }
      }

      w.result = results;
   }

   public final void add(Persistable item) {
      this.items.addElement(item);
   }

   public final void write(ObjectWriter w) throws IOException {
      w.writeInt(this.items.size());

      for(int i = 0; i < this.items.size(); ++i) {
         ObjectCodec.write(w, (Persistable)this.items.elementAt(i));
      }

   }

   public final void read(ObjectReader r) throws IOException {
      // Clearing first means that reading into a list already in use replaces its content instead
      // of appending to it.
      this.items.removeAllElements();
      int size = r.readInt();

      for(int i = 0; i < size; ++i) {
         this.items.addElement(ObjectCodec.read(r));
      }

   }

   public final void addInt(int value) {
      this.add(new IntValue(value));
   }

   public final int getInt(int index) {
      // An index past the end gives 0, and an item that is not an IntValue throws
      // ClassCastException.
      return this.items.size() <= index?0:((IntValue)this.items.elementAt(index)).value;
   }

   public final String getString(int index) {
      return this.items.size() <= index?null:((StringValue)this.items.elementAt(index)).value;
   }

   public final String toString() {
      String str = "";

      int i;
      // The loop stops one item short, so the last item is added after it with no trailing comma.
      // For items a, b and c the result is "a,b,c".
      for(i = 0; i < this.items.size() - 1; ++i) {
         str = str + this.items.elementAt(i) + ",";
      }

      // An empty list returns "" because i stays 0 and nothing is appended.
      if(this.items.size() > 0) {
         str = str + this.items.elementAt(i);
      }

      return str;
   }
}
