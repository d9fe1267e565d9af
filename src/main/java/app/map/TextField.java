/*
 * A single-line text input that shows its text in a styled box and edits it through a
 * TextInputDialog. Value queries addressed to it by name or as itself read or replace the text. A
 * click opens the dialog with the current text, the maximum length and the flags. onResult copies
 * the entered text back and notifies the script with a change event. Hover switches in a hover
 * style on non-touch devices until the next paint.
 */
package app.map;

import app.data.ClipStack;
import app.data.Widget;
import app.data.value.StringValue;
import app.dialog.ResultCallback;
import app.dialog.TextInputDialog;
import app.format.SimpleFormat;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import app.ui.TabElement;
import app.util.ErrorReporter;
import values.IntegerValue;
import values.Value;
import app.view.GameView;

import java.io.IOException;

public final class TextField extends TabElement implements ResultCallback
{
    public final void handle(final Widget event) {
        // A value query does not return early, so the same event also goes through the translated
        // handling below.
        super.handle(event);
        if ((event.typeId == nameCode || event.typeId == Codes.codeThis) && (event.subtype == Codes.codeValue || event.subtype == Codes.codeDef)) {
            // A string payload sets the text; the current text is always returned in event.result.
            if (event.payload instanceof StringValue) {
                this.label = ((StringValue)event.payload).value;
            }
            event.result = new StringValue(this.label);
        }
        event.translate(this.x, this.y);
        try {
            if (event.subtype == Codes.codeMouseOn) {
                if (!GameView.isTouchEnabled()) {
                    // Hover on non-touch devices switches to hoverStyle; a paint sets the style
                    // back to the default.
                    this.currentStyle = this.hoverStyle;
                }
            }
            else if (event.subtype == Codes.codeMouseMoveInit) {
                event.result = Codes.codeTypeTwo;
            }
            else if (event.subtype == Codes.codeMouseClick) {
                // The field passes itself as the callback, so the dialog's result arrives in
                // onResult.
                new TextInputDialog(this, this.label, this.maxLength, this.flags);
            }
            else if (event.subtype == Codes.codeAll) {
                if (event.host != null) {
                    // The resolved font supplies top and bottom padding. Example: a text height of
                    // 14 with a top and bottom of 3 each gives a height of 20.
                    final SimpleFormat simpleFormat = this.font.resolve(event.host.view.target);
                    this.width = this.computeAlignedWidth(event);
                    this.height = ClipStack.textHeight(this.context) + simpleFormat.top + simpleFormat.bottom;
                }
                else {
                    // Without a host the size is left unchanged and only reported.
                    ErrorReporter.reportMessage(this, "xcP.cEB==null");
                }
            }
            else if (event.subtype == Codes.codePaint && event.payload instanceof ClipStack) {
                event.host.view.drawAt(this.currentStyle, this);
                final ClipStack clipStack = (ClipStack)event.payload;
                clipStack.useStyle(this.context);
                final SimpleFormat format = this.font.resolve(clipStack.target);
                if (this.label != null) {
                    // Flag 0x10000 masks the text as a password
                    if ((this.flags & 0x10000) > 0) {
                        // The mask has one asterisk per character, so "abc" is drawn as "***".
                        final char[] array = new char[this.label.length()];
                        for (int i = 0; i < this.label.length(); ++i) {
                            array[i] = '*';
                        }
                        // The text starts 4 pixels in and is given width - 8, leaving 4 pixels on
                        // each side.
                        clipStack.drawText(new String(array), 4, format.top, this.width - 8);
                    }
                    else {
                        clipStack.drawText(this.label, 4, format.top, this.width - 8);
                    }
                }
                // Going back to the default after each paint means a hover look lasts only until
                // the next paint.
                this.currentStyle = this.defaultStyle;
            }
        }
        finally {
            event.translate(-this.x, -this.y);
        }
    }
    
    public TextField() {
        this(StandardStyle.textField);
    }
    
    public TextField(final Style style) {
        super(style);
    }
    
    public final void write(final ObjectWriter out) throws IOException {
        super.write(out);
        // The text, maximum length and flags follow the base data, in the order read expects.
        out.writeString(this.label);
        out.writeInt(this.maxLength);
        out.writeInt(this.flags);
    }
    
    public final void read(final ObjectReader in) throws IOException {
        super.read(in);
        this.label = in.readString();
        this.maxLength = in.readInt();
        this.flags = in.readInt();
    }
    
    @Override
    public final void onResult(final Object o) {
        // The argument is cast to TextInputDialog, the dialog that the click handler creates.
        this.label = ((TextInputDialog)o).getInputText();
        if (this.script != null) {
            // The script runs only after the new text is stored, so it sees the updated value.
            this.script.handle(new Widget(Codes.codeAllTargets, Codes.codeChange, null));
        }
    }
    
    public final String toString() {
        return "CLASS{68}";
    }
    
    private String label;
    private Style font = StandardStyle.textFieldFont;
    /**
     * The maximum length passed to the input dialog, 2000 unless read from a stream.
     */
    private int maxLength = 2000;
    private int flags = 0;
    private Value defaultStyle = IntegerValue.textFieldNormal;
    /**
     * Field initializers run in order, so defaultStyle is already set when this copies it.
     */
    private Value currentStyle = this.defaultStyle;
    private Value hoverStyle = IntegerValue.textFieldHover;
}
