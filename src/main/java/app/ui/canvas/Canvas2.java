package app.ui.canvas;

import app.data.Placement;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import messages.Codes;
import values.IntegerValue;
import values.Value;

/**
 * Rich text box that fills the available width and, when painted, draws its background as a
 * backdrop behind the text.
 */
public final class Canvas2 extends RichTextBox {
    public Canvas2() {
        this(StandardStyle.style1);
    }

    public Canvas2(Style context) {
        super(context);
        this.defaultStyle = StandardStyle.style58;
        this.background = IntegerValue.type54;
        setXFill();
        setTopMargin(1);
        setBottomMargin(3);
    }

    @Override
    public final void handle(Widget event) {
        if (event.subtype == Codes.codePaint) {
            Value savedBackground = this.background;
            // The background is cleared while the superclass paints and restored afterwards, so the text
            // itself is drawn without it.
            this.background = null;

            if (savedBackground != null) {
                // The backdrop extends 8 pixels past each side, giving 16 extra on top of width
                // plus spacing.
                event.host.view.drawWithOffset(savedBackground, new Placement(this.x - 8, this.y, this.width + getSpacing() + 16, this.height));
            }

            super.handle(event);
            this.background = savedBackground;
        } else {
            super.handle(event);

            // During a codeAll pass the height is never allowed below 11.
            if (event.subtype == Codes.codeAll && this.height < 11) {
                this.height = 11;
            }
        }
    }

    @Override
    public final String toString() {
        return "CLASS{75}";
    }

}
