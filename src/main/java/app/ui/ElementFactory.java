/*
 * Reads and writes a UI element as a one-byte type marker followed by the element's own fields.
 * readElement maps the marker to a new element built with the given style and lets that element
 * read the rest. writeElement chooses the marker from the element's class and writes the element
 * after it. Marker -1 means null. Marker 0, marker -2 and any unknown marker become a TextLabel
 * showing an error text. Both methods report stream failures through ErrorReporter instead of
 * throwing them.
 */
package app.ui;

import app.util.ErrorReporter;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.canvas.Canvas2;
import app.ui.canvas.ContentView;
import app.ui.canvas.FixedTextBox;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.ScrollPane;
import app.ui.canvas.SlideShow;
import app.ui.canvas.TripleLayout;
import app.map.Button;
import app.map.Drawer;
import app.map.MapScreen;
import app.map.Marquee;
import app.map.Panel;
import app.map.TextField;
import app.map.ToggleButton;
import app.debug.overlay.FpsOverlay;
import app.debug.overlay.MemoryOverlay;
import app.widget.Gauge;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;
import app.widget.TimerLabel;

public final class ElementFactory {
   private static TextLabel unknownType = new TextLabel("НеапознаныйТип", StandardStyle.style1);

   public static Element readElement(ObjectReader r, Style context) {
      Element el = null;

      try {
         // The marker is a signed byte, so the cases -1 and -2 match the bytes 0xFF and 0xFE.
         byte marker = r.readByte();
         switch (marker) {
            // -2 is the marker writeElement uses for an element class it cannot map, so the reader
            // shows an error label in that element's place.
            case -2 : {
               ErrorReporter.reportMessage("P_Number.class", "Ошибка на другой стороне!");
               el = new TextLabel("Error\u041dа\u0414руго\u0439С\u0442оро\u043dе", context);
               break;
            }
            // -1 stands for a null element, and null is returned.
            case -1 : {
               el = null;
               break;
            }
            // writeElement never writes marker 0, so reading one is reported and produces an error
            // label.
            case 0 : {
               ErrorReporter.reportMessage("P_Number.class", "Запрещённое состояние!");
               el = new TextLabel("Error000", context);
               break;
            }
            case 1 : {
               el = new TextLabel(context);
               break;
            }
            case 2 : {
               el = new Gauge(context);
               break;
            }
            case 3 : {
               el = new Separator(context);
               break;
            }
            case 5 : {
               el = new ContentView(context);
               break;
            }
            case 6 : {
               el = new ToggleButton(context);
               break;
            }
            case 7 : {
               el = new Button(context);
               break;
            }
            case 8 : {
               el = new Panel(context);
               break;
            }
            case 9 : {
               el = new TextField(context);
               break;
            }
            case 10 : {
               el = new MapScreen(context);
               break;
            }
            case 11 : {
               el = new RichTextBox(context);
               break;
            }
            case 12 : {
               el = new ScrollPane(context);
               break;
            }
            case 13 : {
               el = new FixedTextBox(context);
               break;
            }
            case 14 : {
               el = new FpsOverlay(context);
               break;
            }
            case 16 : {
               el = new MemoryOverlay(context);
               break;
            }
            case 18 : {
               el = new TripleLayout(context);
               break;
            }
            case 19: {
               el = new Drawer(context);
               break;
            }
            case 20: {
               el = new Indicator(context);
               break;
            }
            case 21: {
               el = new Canvas2(context);
               break;
            }
            case 22: {
               el = new Marquee(context);
               break;
            }
            case 23: {
               el = new TimerLabel(context);
               break;
            }
            case 24: {
               el = new SlideShow(context);
               break;
            }
            // Any marker without a case, including 4, 15 and 17, is reported and replaced by an
            // error label that shows the marker number.
            default : {
               ErrorReporter.reportMessage("P_Number.class", "Неопознанный номер принятого класса(" + marker + ")");
               el = new TextLabel("Error\u0422ип№" + marker, context);
               break;
            }
         }

         // Every non-null result, error labels included, then reads its own fields from the stream
         // directly after the marker.
         if (el != null) {
            el.read(r);
         }
      }
      catch (Exception ex) {
         // Any exception, whether from the stream or from an element's read, is reported and
         // swallowed. el is returned as far as it got, which may be null or a partly read element.
         ErrorReporter.reportWithMessage("P_Number.class", ex, "Ошибка ввода.");
      }

      return el;
   }

   public static void writeElement(ObjectWriter w, Element el) {
      try {
         int marker;
         // The instanceof tests run in order and the first match wins. If one of these classes
         // extends another, the subclass must be tested before its parent, or it is written with
         // the parent's marker.
         if (el == null) {
            marker = -1;
         }
         else if (el instanceof TextLabel) {
            marker = 1;
         }
         else if (el instanceof Gauge) {
            marker = 2;
         }
         else if (el instanceof Separator) {
            marker = 3;
         }
         else if (el instanceof Indicator) {
            marker = 20;
         }
         else if (el instanceof TimerLabel) {
            marker = 23;
         }
          else if (el instanceof ToggleButton) {
            marker = 6;
         }
         else if (el instanceof Button) {
            marker = 7;
         }
         else if (el instanceof Panel) {
            marker = 8;
         }
         else if (el instanceof TextField) {
            marker = 9;
         }
         else if (el instanceof MapScreen) {
            marker = 10;
         }
         else if (el instanceof Marquee) {
            marker = 22;
         }
         else if (el instanceof SlideShow) {
            marker = 24;
         }
         else if (el instanceof Canvas2) {
            marker = 21;
         }
         else if (el instanceof RichTextBox) {
            marker = 11;
         }
         else if (el instanceof Drawer) {
            marker = 19;
         }
         else if (el instanceof ScrollPane) {
            marker = 12;
         }
         else if (el instanceof FixedTextBox) {
            marker = 13;
         }
         else if (el instanceof ContentView) {
            marker = 5;
         }
         else if (el instanceof TripleLayout) {
            marker = 18;
         }
         else if (el instanceof FpsOverlay) {
            marker = 14;
         }
         else if (el instanceof MemoryOverlay) {
            marker = 16;
         } else {
            // A class with no marker is reported and written as -2.
            ErrorReporter.reportMessage("P_Number.class", "Неопознанный тип (" + el.getClass() + ")подробнее(" + el + ")");
            marker = -2;
         }

         w.writeByte(marker);
         // Only positive markers are followed by the element's fields, so a null or unmapped
         // element takes a single byte.
         if (marker > 0 && el != null) {
            el.write(w);
         }
      }
      catch (Exception ex) {
         // Failures are reported and swallowed, so the caller cannot tell that the stream may now
         // hold only part of an element.
         ErrorReporter.reportWithMessage("P_Number.class", ex, "Ошибка вывода.");
      }

   }

   /**
    * Never returns null. A null from readElement, caused either by marker -1 or by a failure
    * before any element was created, becomes a TextLabel reading NULL.
    */
   public static Element readElementOrPlaceholder(ObjectReader r, Style context) {
      Element el = readElement(r, context);

      if (el == null) {
         el = new TextLabel("NULL");
      }

      return el;
   }

   public final String toString() {
      return "CLASS{56}";
   }
}
