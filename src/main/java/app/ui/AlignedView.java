/*
 * Holds a view's width and height and a per-axis alignment code that turns a base size into the
 * final one. A positive code is a percent of the base, a negative code is an exact pixel size, and
 * zero keeps the base. Subclasses call computeAlignedWidth and computeAlignedHeight during layout
 * to size themselves from the message's host screen, or alignWidth and alignHeight with a base of
 * their own. Percent codes arrive through handle or the setters, and both codes are appended to
 * the stream after the superclass data.
 */
package app.ui;

import app.util.ErrorReporter;
import app.data.Widget;
import app.data.value.IntValue;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;

import java.io.IOException;

public abstract class AlignedView extends Element {

    /**
     * Filled in by subclasses during layout and returned unchanged by getWidth and getHeight.
     */
    public int width = 0;
    public int height = 0;
    // >0 - процент от размера хоста, <0 - размер в пикселях со знаком минус, 0 - не задано
    private int xPercent = 0;
    /**
     * Same encoding on the vertical axis; setYPixels is what stores a negative pixel code here.
     */
    private int yPercent = 0;

    public AlignedView(Style initStyle) {
        super(initStyle);
    }

    @Override
    public void handle(Widget widget) {
        super.handle(widget);
        // Only messages of type codeThis with an IntValue payload change alignment; a value
        // outside 1..100 throws from the setter before the relayout flag is raised.
        if (widget.typeId == Codes.codeThis) {
            if (widget.subtype == Codes.codeWidthPercent && (widget.payload instanceof IntValue)) {
                if ((widget.payload instanceof IntValue)) setXPercent(((IntValue) widget.payload).value);
                // Signals GameMain that layout must run again after the alignment change.
                GameMain.relayoutReason = 18;
            } else if (widget.subtype == Codes.codeHeightPercent && (widget.payload instanceof IntValue)) {
                if ((widget.payload instanceof IntValue)) setYPercent(((IntValue) widget.payload).value);
                GameMain.relayoutReason = 18;
            }
        }
    }

    @Override
    public void write(ObjectWriter out) throws IOException {
        // The codes follow the superclass data, x before y, and read consumes them in the same
        // order.
        super.write(out);
        out.writeCompactInt(xPercent);
        out.writeCompactInt(yPercent);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        super.read(in);
        xPercent = in.readCompactInt();
        yPercent = in.readCompactInt();
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    /**
     * Width from the host's screenWidth: 50 percent of 300 gives 150, a stored -120 gives 120, 0
     * keeps 300. Without a host it reports and returns 0.
     */
    public final int computeAlignedWidth(Widget widget) {
        int result;
        if (widget.host != null) {
            result = widget.host.screenWidth;
            if (xPercent != 0) {
                if (xPercent > 0) {
                    // Multiplying before dividing keeps the percent exact up to integer
                    // truncation: 33 percent of 250 gives 8250 / 100 = 82.
                    result *= xPercent;
                    result /= 100;
                } else {
                    result = -xPercent;
                }
            }
        } else {
            ErrorReporter.reportMessage(this, "GetAlignmentW");
            result = 0;
        }
        return result;
    }

    /**
     * Applies the horizontal code to a base supplied by the caller instead of the host screen:
     * base 200 with code 25 gives 50, code -80 gives 80 whatever the base, and code 0 returns 200.
     */
    public final int alignWidth(int base) {
        if (xPercent == 0) {
            return base;
        }
        else {
            if (xPercent > 0) {
                base *= xPercent;
                return base / 100;
            }
            return -xPercent;
        }
    }

    /**
     * Height uses the host's screenHeight as base, with the same percent or pixel rule as the width.
     */
    public final int computeAlignedHeight(Widget widget) {
        int yRes;
        if (widget.host != null) {
            yRes = widget.host.screenHeight;
            if (yPercent != 0) {
                if (yPercent > 0) {
                    yRes *= yPercent;
                    yRes /= 100;
                } else {
                    yRes = -yPercent;
                }
            }
        } else {
            ErrorReporter.reportMessage(this, "GetAlignmentH");
            yRes = 0;
        }
        return yRes;
    }

    public final int alignHeight(int base) {
        if (yPercent == 0) {
            return base;
        }
        else {
            if (yPercent > 0) {
                base *= yPercent;
                return base / 100;
            }
            return -yPercent;
        }
    }

    /**
     * Accepts only 1..100, so this setter can neither store a pixel code nor clear the axis;
     * resetXAlign clears it.
     */
    public final void setXPercent(int xiPercent) {
        if ((xiPercent <= 0) || (xiPercent > 100)) throw new IllegalArgumentException("0<xiPercent<=100 xiPercent=" + xiPercent);
        xPercent = xiPercent;
    }

    public final void setYPercent(int xiPercent) {
        if ((xiPercent <= 0) || (xiPercent > 100)) throw new IllegalArgumentException("0<xiPercent<=100 xiPercent=" + xiPercent);
        yPercent = xiPercent;
    }

    /**
     * Stores the pixel size negated, so 120 becomes -120 and computeAlignedHeight then returns 120
     * whatever the host size.
     */
    public final void setYPixels(int xiPixel) {
        if (xiPixel <= 0) throw new IllegalArgumentException("xiPixel>0 xiPixel=" + xiPixel);
        yPercent = -xiPixel;
    }

    public final void resetXAlign() {
        xPercent = 0;
    }

    /**
     * A code of 100 makes the axis take the whole base, which the row and triple layouts use to
     * fill the host width.
     */
    public final void setXFill() {
        xPercent = 100;
    }

    public final void resetYAlign() {
        yPercent = 0;
    }

    public final void setYFill() {
        yPercent = 100;
    }

    public final boolean isXUnset() {
        return xPercent == 0;
    }

    public final boolean isYUnset() {
        return yPercent == 0;
    }
}
