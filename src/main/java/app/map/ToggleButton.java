/*
 * A Button that flips a toggled state on each click, reports or sets that state through value
 * queries, and draws a check strip at its left edge while toggled. The base class still chooses
 * the pointer-dependent background; the strip is drawn after it, so it sits on top. The toggled
 * state is saved after Button's data.
 */
package app.map;

import app.data.Placement;
import app.data.Widget;
import app.data.value.BooleanValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import app.messages.ValueSource;
import values.IntegerValue;
import values.Value;

import java.io.IOException;

public final class ToggleButton extends Button implements ValueSource
{
    public final void handle(final Widget event) {
        // Answers value queries for this widget: a boolean payload sets the toggled state, and the
        // current state is always returned in event.result.
        if ((event.typeId == nameCode || event.typeId == Codes.codeThis) && (event.subtype == Codes.codeValue || event.subtype == Codes.codeDef)) {
            if (event.payload instanceof BooleanValue) {
                this.toggled = ((BooleanValue)event.payload).value;
            }
            event.result = new BooleanValue(this.toggled);
        }
        if (event.subtype == Codes.codeMouseClick) {
            // The flip happens before Button handles the click, so a paint in the same call
            // already sees the new state.
            this.toggled = !this.toggled;
        }
        super.handle(event);
        if (event.subtype == Codes.codePaint && this.toggled) {
            // The strip is 18 pixels wide at the button's position and one pixel taller than the
            // button.
            event.host.view.drawWithOffset(this.checkedStyle, new Placement(this.x, this.y, 18, this.height + 1));
        }
    }
    
    public ToggleButton() {
        this(StandardStyle.toggleButton);
    }
    
    public ToggleButton(final Style style) {
        super(style);
        super.hasFocus = true;
        super.defaultStyle = StandardStyle.toggleButtonDefault;
        // This runs after the Button constructor has already set its margins.
        this.resetSpacing();
        // The three Button styles are replaced with toggle variants, and the normal one also
        // becomes the background.
        super.background = (super.normalStyle = IntegerValue.toggleNormal);
        super.alternateStyle = IntegerValue.toggleHover;
        super.pressedStyle = IntegerValue.togglePressed;
        this.checkStyle = IntegerValue.toggleCheck;
        this.checkedStyle = IntegerValue.toggleChecked;
    }
    
    public final void write(final ObjectWriter out) throws IOException {
        super.write(out);
        // Written after Button's three styles, which matches the order read uses.
        out.writeBoolean(this.toggled);
    }
    
    public final void read(final ObjectReader in) throws IOException {
        super.read(in);
        this.toggled = in.readBoolean();
    }
    
    public final String toString() {
        return "CLASS{58}";
    }
    
    private boolean toggled = false;
    private Value checkStyle;
    private Value checkedStyle;
}
