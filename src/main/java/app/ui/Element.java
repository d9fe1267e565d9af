/*
 * Base class for positioned UI elements. It holds a style context and an x, y origin, and its
 * width and height default to 0 for subclasses to override. All geometry helpers measure against
 * the box from (x, y) to (x + width, y + height). handle reacts to three mouse message codes by
 * consulting the style's links, and the empty read and write leave the stream layout to
 * subclasses.
 */
package app.ui;

import app.util.BaseRecord;
import app.data.ClipStack;
import app.data.Dimensions;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.format.LinkTextFormat;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import messages.Handler2;
import widgets.Control;
import widgets.Form;

import java.io.IOException;

public abstract class Element extends BaseRecord implements Persistable, Control, Form, Handler2 {
   public Style context;
   public int x = 0;
   public int y = 0;

   public Element(Style context) {
      this.context = context;
   }

   public void write(ObjectWriter w) throws IOException {
   }

   public void read(ObjectReader r) throws IOException {
   }

   protected static void positionCentered(Widget widget, Element element) {
      // Answers with the element's centre moved by the renderer's origin, for example x=10 and
      // width 20 with the origin at x 100 gives 120.
      widget.result = new Dimensions(widget.originX() + (element.x + element.getWidth() / 2), widget.originY() + (element.y + element.getHeight() / 2));
   }

   public void handle(Widget widget) {
      if (widget.subtype == Codes.codeMouseOn) {
         ClipStack view = widget.host.view;
         // On mouse-on, the link found for the view's target becomes the shared current link. If
         // no link matches, the previous current link stays in place.
         LinkTextFormat link = context.findLink(view.target);
         if (link != null) {
            LinkTextFormat.currentLink = link.link;
         }
      }
      else if (widget.subtype == Codes.codeMouseMoveInit && widget.payload instanceof BooleanValue) {
         if (context != null && context.hasLink(((BooleanValue) widget.payload).value)) {
            // The result is set only when the style reports a link for the boolean payload.
            // Otherwise it is left unchanged.
            widget.result = Codes.codeTypeTwo;
         }
      }
      else if (widget.subtype == Codes.codeMouseClick && context.isCurrentLink()) {
         context.applyTo(widget);
      }

   }

   public final boolean containsPoint(int x, int y) {
      // Edges are inclusive, so an element 20 wide at x=10 contains both x=10 and x=30.
      return this.x <= x && x <= this.x + this.getWidth() && this.y <= y && y <= this.y + this.getHeight();
   }

   public int getWidth() {
      return 0;
   }

   /**
    * Manhattan gap between the element and the rect from (left,top) to (right,bottom); overlap
    * gives 0.
    */
   public final int distanceToRect(int left, int top, int right, int bottom) {
      // For an element at (10,10) sized 20 by 20 and a rect from (40,0) to (50,5), dx is 40 - 30 =
      // 10 and dy is 10 - 5 = 5, giving 15.
      int dx = 0;
      int dy = 0;
      if (right < this.x) {
         dx = this.x - right;
      }
      else if (left > this.x + this.getWidth()) {
         dx = left - (this.x + this.getWidth());
      }

      if (bottom < this.y) {
         dy = this.y - bottom;
      }
      else if (top > this.y + this.getHeight()) {
         dy = top - (this.y + this.getHeight());
      }

      return dx + dy;
   }

   public int getHeight() {
      return 0;
   }

   public final int getRight() {
      return this.x + this.getWidth();
   }

   public final int getBottom() {
      return this.y + this.getHeight();
   }
}
