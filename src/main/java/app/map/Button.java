/*
 * A clickable text box whose background is picked from three styles by pointer state, with those
 * styles saved after the base class data. Pointer events set the armed and held flags. Each paint
 * turns them into a background and clears armed, so hover has to be reported again before every
 * paint. Every event then goes on to RichTextBox.handle, which draws with the background chosen
 * here.
 */
package app.map;

import app.data.ObjectCodec;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import app.script.Handler2;
import app.ui.canvas.RichTextBox;
import values.IntegerValue;
import values.Value;
import app.view.GameView;

import java.io.IOException;

public class Button extends RichTextBox
{
    /**
     * Example on a non-touch device: after MouseOn and then MouseDown, the next paint picks
     * pressedStyle. If only MouseOn arrived, it picks alternateStyle. If no MouseOn arrived since
     * the last paint, it picks normalStyle and drops held.
     */
    public void handle(final Widget event) {
        if (event.subtype == Codes.codeMouseOn) {
            this.armed = true;
        }
        else if (event.subtype == Codes.codeMouseDown) {
            this.held = true;
        }
        else if (event.subtype == Codes.codeMouseUp) {
            this.held = false;
        }
        else if (event.subtype == Codes.codePaint) {
            // Each paint starts from the normal style, so a hover or pressed look from the last
            // paint does not carry over.
            this.background = this.normalStyle;
            if (this.armed) {
                if (!GameView.isTouchEnabled()) {
                    this.background = this.alternateStyle;
                }
                // The pressed style overrides hover, and it applies on touch devices too, where
                // hover is skipped.
                if (this.held) {
                    this.background = this.pressedStyle;
                }
            }
            else {
                // Without a MouseOn since the last paint, a press is forgotten, so the button does
                // not stay pressed once the pointer has left.
                this.held = false;
            }
            this.armed = false;
        }
        super.handle(event);
    }
    
    public Button() {
        this(StandardStyle.button);
    }
    
    public Button(final Style style) {
        super(style);
        super.hasFocus = true;
        // Left, right, top and bottom spacing as given to setMargins: 17, 17, 3, 2.
        this.setMargins(17, 17, 3, 2);
        super.defaultStyle = StandardStyle.buttonDefault;
        // The normal style also becomes the starting background.
        super.background = (this.normalStyle = IntegerValue.buttonNormal);
        this.alternateStyle = IntegerValue.buttonHover;
        this.pressedStyle = IntegerValue.buttonPressed;
    }
    
    /**
     * The handler is stored as the script, and the label text is added after the default styling.
     */
    public Button(final String s, final Handler2 handler) {
        this();
        this.script = handler;
        this.addText(s);
    }
    
    public void write(final ObjectWriter out) throws IOException {
        super.write(out);
        // The three styles must be written in the same order that read consumes them: normal,
        // alternate, then pressed.
        ObjectCodec.write(out, this.normalStyle);
        ObjectCodec.write(out, this.alternateStyle);
        ObjectCodec.write(out, this.pressedStyle);
    }
    
    public void read(final ObjectReader in) throws IOException {
        super.read(in);
        // The normal style also becomes the current background, as in the constructors.
        super.background = (this.normalStyle = (Value)ObjectCodec.read(in));
        this.alternateStyle = (Value)ObjectCodec.read(in);
        this.pressedStyle = (Value)ObjectCodec.read(in);
        if (this.normalStyle != null) {
            this.normalStyle.preloadImage();
        }
        // The hover style is preloaded only on non-touch devices, where it can be shown.
        if (!GameView.isTouchEnabled() && this.alternateStyle != null) {
            this.alternateStyle.preloadImage();
        }
        if (this.pressedStyle != null) {
            this.pressedStyle.preloadImage();
        }
    }
    
    public String toString() {
        return "CLASS{31}";
    }
    
    public Value normalStyle;
    public Value alternateStyle;
    public Value pressedStyle;
    /**
     * Set by MouseOn and cleared at the end of every paint.
     */
    private boolean armed = false;
    private boolean held = false;
}
