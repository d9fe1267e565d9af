/*
 * A drop-down selector: a framed box shows either a fixed rich-text child or the list's selected
 * item, with an arrow beside it. Clicking opens its TabPanel list as a dialogue. Paint records the
 * panel's on-screen origin, and a later click uses it to place the list below or above the panel
 * depending on which half of the viewport the panel is in. Layout sizes the list at the panel's
 * aligned width and takes the panel's height from the child or selected item. Every other event
 * goes to the list.
 */
package app.map;

import app.container.TabPanel;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import app.ui.AlignedView;
import app.ui.Element;
import app.ui.canvas.RichTextBox;
import app.util.ErrorReporter;
import values.IntegerValue;
import app.view.GameView;

import java.io.IOException;

public final class Panel extends AlignedView
{
    public final void handle(final Widget event) {
        // Such events are dropped before translating, so there is no offset to undo.
        if (event.subtype == Codes.codeMsnrs) {
            return;
        }
        event.translate(this.x, this.y);
        try {
            if (event.subtype == Codes.codeMouseOn) {
                this.hovered = true;
            }
            else if (event.subtype == Codes.codeMouseClick) {
                // Open the list below the panel in the upper half of the screen, above it otherwise
                if (this.originY < GameView.viewport.height / 2) {
                    // Example: with a viewport height of 600 and originY of 100, the panel is in
                    // the upper half, so the list opens just below it.
                    GameMain.addDialogue(this.list, this.originX, this.originY + this.height);
                }
                else {
                    // The list's top is placed one list height above the panel, so its bottom edge
                    // meets the panel's top.
                    GameMain.addDialogue(this.list, this.originX, this.originY - this.list.height);
                }
            }
            else if (event.subtype == Codes.codePaint) {
                // The list takes on the current view style here, so it matches the panel when it
                // is opened later.
                this.list.context = event.host.view.getStyle();
                // The click handler uses the origin saved here; before the first paint it is 0, 0.
                this.originX = event.originX();
                this.originY = event.originY();
                if (this.hovered && !GameView.isTouchEnabled()) {
                    event.host.view.drawAt(IntegerValue.panelHover, this);
                    // Hover lasts for one paint only, until the next MouseOn.
                    this.hovered = false;
                }
                else {
                    event.host.view.drawAt(IntegerValue.panelNormal, this);
                }
                Element element;
                if (this.child == null) {
                    element = this.list.getSelectedItem();
                }
                else {
                    element = this.child;
                }
                if (element != null) {
                    final int savedX = element.x;
                    final int savedY = element.y;
                    // The shown element is drawn at the panel's origin, and its own position is
                    // restored afterwards.
                    element.x = 0;
                    element.y = 0;
                    element.handle(event);
                    element.x = savedX;
                    element.y = savedY;
                }
                // The arrow sits 8 pixels from the right edge. Example: a height of 20 gives
                // arrowY = 10 - 3 = 7.
                final int arrowX = this.width - 8;
                final int arrowY = (this.height >>> 1) - 3;
                final int currentY = event.originY();
                event.host.view.setColor(((values.IntValue) event.host.view.target.getValue(50)).value);
                if (currentY < GameView.viewport.height / 2) {
                    // In the upper half the triangle's tip points down, toward where the list
                    // opens; in the lower half it points up.
                    event.host.view.drawTriangle(arrowX, arrowY + 4, arrowX - 4, arrowY, arrowX + 4, arrowY);
                }
                else {
                    event.host.view.drawTriangle(arrowX, arrowY, arrowX - 4, arrowY + 4, arrowX + 4, arrowY + 4);
                }
            }
            else if (event.subtype == Codes.codeAll) {
                if (event.host != null) {
                    this.width = this.computeAlignedWidth(event);
                    // The list is laid out at the panel's width, and the screen size is restored
                    // in the finally block.
                    final Runnable runnable = event.setScreenSize(this.width, event.host.screenHeight);
                    try {
                        this.list.dispatchEvent(event);
                    }
                    finally {
                        runnable.run();
                    }
                    if (this.child == null) {
                        // With no selected item, as when painting, there is nothing to measure.
                        this.height = this.list.getSelectedItem() != null ? this.list.getSelectedItem().getHeight() : 0;
                    }
                    else {
                        // The child is laid out too, so that its height is current before the
                        // panel copies it.
                        this.child.handle(event);
                        this.height = this.child.height;
                    }
                }
                else {
                    ErrorReporter.reportMessage(this, "xcP.cEB==null");
                }
            }
            else {
                this.list.dispatchEvent(event);
            }
        }
        finally {
            event.translate(-this.x, -this.y);
        }
    }
    
    public Panel() {
        this(StandardStyle.panel);
    }
    
    public Panel(final Style style) {
        super(style);
        this.list.fixedWidth = true;
    }
    
    public final void write(final ObjectWriter out) throws IOException {
        // The presence flag comes before the child so that read knows whether to build one. The
        // order flag, child, base, list must match read.
        if (this.child == null) {
            out.writeBoolean(false);
        }
        else {
            out.writeBoolean(true);
            this.child.write(out);
        }
        super.write(out);
        this.list.write(out);
    }
    
    public final void read(final ObjectReader in) throws IOException {
        if (in.readBoolean()) {
            // A fresh RichTextBox is built to hold the saved child state.
            this.child = new RichTextBox();
            this.child.read(in);
        }
        else {
            this.child = null;
        }
        super.read(in);
        this.list.read(in);
    }
    
    public final String toString() {
        return "CLASS{54k}";
    }
    
    /**
     * The origin from the last paint, used to place the list on click.
     */
    private int originX;
    private int originY;
    private final TabPanel list = new TabPanel();
    private RichTextBox child = null;
    private boolean hovered = false;
}
