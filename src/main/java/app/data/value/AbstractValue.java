package app.data.value;

import app.data.Widget;
import widgets.Form;

/**
 * Handling any value simply answers with the value itself through w.result.
 */
public abstract class AbstractValue implements Form {
   public final void handle(Widget w) {
      w.result = this;
   }
}
