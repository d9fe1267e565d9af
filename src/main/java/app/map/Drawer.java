/*
 * A scroll pane that wraps a TabPanel, passes events to it in the pane's own coordinate space, and
 * opens it as a dialogue when clicked. Event coordinates are shifted by the pane's position while
 * handling and shifted back in a finally block. A layout pass sizes the pane from the payload
 * width and lays the inner panel out at the aligned width under a temporarily narrowed screen
 * size. The pane then takes its height from the panel.
 */
package app.map;

import app.container.TabPanel;
import app.data.Widget;
import app.data.value.IntValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import app.ui.canvas.ScrollPane;

import java.io.IOException;

public final class Drawer extends ScrollPane
{
    public final void handle(final Widget event) {
        // The matching reverse translate in the finally block restores the event's coordinates
        // even if the inner panel throws.
        event.translate(this.x, this.y);
        try {
            if (event.subtype == Codes.codeMouseClick) {
                final int posX = event.originX();
                final int posY = event.originY();
                // A click opens the inner panel itself as a dialogue at the event's current
                // origin.
                GameMain.addDialogue(this.innerPanel, posX, posY);
            }
            else if (event.subtype == Codes.codeAll) {
                // The payload's value is restored after the inner panel has been laid out
                final int savedValue = ((IntValue)event.payload).value;
                ((IntValue)event.payload).value = (this.width = ((IntValue)event.payload).value);
                // The width taken from the payload is replaced by the aligned width, which the
                // inner panel is laid out at.
                this.width = this.computeAlignedWidth(event);
                // setScreenSize returns the action that undoes it, and the finally block runs that
                // action even if layout fails.
                final Runnable restore = event.setScreenSize(this.width, event.host.screenHeight);
                try {
                    this.innerPanel.dispatchEvent(event);
                }
                finally {
                    restore.run();
                }
                this.height = this.innerPanel.height;
                ((IntValue)event.payload).value = savedValue;
            }
            else if (event.subtype == Codes.codePaint) {
                final int savedX = this.innerPanel.x;
                final int savedY = this.innerPanel.y;
                // The event is already translated to this pane, so the panel is drawn at zero
                // offset and its own position is put back afterwards.
                this.innerPanel.x = 0;
                this.innerPanel.y = 0;
                this.innerPanel.dispatchEvent(event);
                this.innerPanel.x = savedX;
                this.innerPanel.y = savedY;
            }
            else {
                this.innerPanel.dispatchEvent(event);
            }
        }
        finally {
            event.translate(-this.x, -this.y);
        }
    }
    
    public Drawer() {
        this(StandardStyle.drawer);
    }
    
    public Drawer(final Style style) {
        super(style);
        // The inner panel keeps a fixed width, so layout uses the width set here rather than its
        // content.
        this.innerPanel.fixedWidth = true;
    }
    
    public final void write(final ObjectWriter out) throws IOException {
        super.write(out);
        // The inner panel's state follows the base data, and read restores it in the same order.
        this.innerPanel.write(out);
    }
    
    public final void read(final ObjectReader in) throws IOException {
        super.read(in);
        this.innerPanel.read(in);
    }
    
    public final String toString() {
        return "CLASS{26}";
    }
    
    private final TabPanel innerPanel = new TabPanel();
}
