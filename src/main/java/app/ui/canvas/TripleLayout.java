/*
 * Stacks up to three elements vertically and routes messages to them. On a codeAll pass the layout
 * takes its aligned size, which by default fills the host in both axes, and measures the top and
 * bottom parts under a scaled message. It pins the top part to y 0 and the bottom part to the
 * lower edge, then centers the middle part in the band between them. Mouse messages go to the part
 * chosen on a press, other messages go to middle, start and end in that order, and an unanswered
 * mouse-move with a byte payload moves focus to a neighbouring part. Parts are written after the
 * superclass data through ElementFactory and read back in the same order.
 */
package app.ui.canvas;

import app.data.Persistable;
import app.data.Widget;
import app.data.value.ByteValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;
import app.ui.ElementFactory;
import app.ui.pager.FlaggedWidget;

import java.io.IOException;

/**
 * Компонент, располагающий до трёх компонентов по вертикали: верхний, средний
 * (по центру оставшегося места) и нижний.
 */
public final class TripleLayout extends StyledElement implements Persistable, Handler2 {

    /**
     * New object
     */
    public TripleLayout() {
        this(StandardStyle.layoutStyle);
    }

    /**
     * New TripleLayout object with only the middle part set
     *
     * @param xiCenter
     *         - middle part of layout
     */
    public TripleLayout(Element xiCenter) {
        this();

        // Only the middle part is set; the owner, when present, is told that start and end are
        // null.
        startPart = null;
        middlePart = xiCenter;
        endPart = null;

        if (owner != null) owner.onEvent(null, xiCenter, null);
    }

    /**
     * New object with the given style
     *
     * @param initStyle
     *         - new style;
     */
    public TripleLayout(Style initStyle) {
        super(initStyle);
        // Filling both axes makes computeAlignedWidth and computeAlignedHeight return the host's
        // full screen size until the codes are changed.
        setXFill();
        setYFill();
    }

    @Override
    public final void handle(Widget xiParam) {

        xiParam.translate(x, y);
        {
            try {

                if ((xiParam.subtype == Codes.codeAll)) {
                    // Without a host both sizes come back 0 and the missing host is reported.
                    width = computeAlignedWidth(xiParam);
                    height = computeAlignedHeight(xiParam);

                    int upperHeight, lowerHeight;
                    if ((startPart != null) || (endPart != null)) {
                        // The top and bottom parts handle the message scaled by 100 and 40, and it
                        // is restored in finally even if a part throws.
                        final Runnable unscale = xiParam.scale(100, 40);
                        {
                            try {

                                if (startPart != null) {
                                    startPart.x = 0;
                                    startPart.y = 0;
                                    startPart.handle(xiParam);
                                    upperHeight = startPart.getHeight();
                                    if (startPart instanceof FlaggedWidget) {
                                        // An enabled FlaggedWidget keeps its size but reserves no
                                        // band, so the middle part may extend under it.
                                        if (((FlaggedWidget) startPart).enabled) upperHeight = 0;
                                    }
                                } else {
                                    upperHeight = 0;
                                }
                                if (endPart != null) {
                                    endPart.x = 0;
                                    endPart.handle(xiParam);
                                    lowerHeight = endPart.getHeight();
                                    if (endPart instanceof FlaggedWidget) {
                                        if (((FlaggedWidget) endPart).enabled) lowerHeight = 0;
                                    }

                                    // The bottom part sits on the lower edge by its real height:
                                    // layout height 400 and part height 50 give y 350.
                                    endPart.y = height - endPart.getHeight();
                                } else {
                                    lowerHeight = 0;
                                }

                            } finally {
                                unscale.run();
                            }
                        }
                    } else {
                        upperHeight = 0;
                        lowerHeight = 0;
                    }

                    if (middlePart != null) {
                        // The middle part is measured with the top and bottom bands taken off the
                        // height.
                        final Runnable unshrink = xiParam.shrink(0, upperHeight + lowerHeight);
                        {
                            try {

                                middlePart.x = 0;
                                middlePart.handle(xiParam);
                                // Centered in the band left between top and bottom: height 400,
                                // bands of 40 and 60 and a middle part of 200 give (400 - 100 -
                                // 200) / 2 + 40 = 90.
                                middlePart.y = (height - upperHeight - lowerHeight - middlePart.getHeight()) / 2 + upperHeight;

                            } finally {
                                unshrink.run();
                            }
                        }
                    }
                } else {

                    if (xiParam.typeId == Codes.codeMouse) {
                        if (xiParam.subtype == Codes.codeMouseDown) {
                            if ((xiParam.payload != null) && xiParam.payload.equals(Codes.codeTypeTwo)) {
                                // Declare the slot, in which the event occurred
                                if ((startPart != null) && (xiParam.pointerY() <= startPart.getBottom())) activeSlot = 0;

                                else if ((endPart != null) && (endPart.y <= xiParam.pointerY())) activeSlot = 2;

                                else activeSlot = 1;
                                if ((activeSlot == 2) && (endPart != null))
                                    if (endPart instanceof app.ui.pager.TripleLayout) {
                                        final app.ui.pager.TripleLayout row = (app.ui.pager.TripleLayout) endPart;
                                        final int pressX = xiParam.pointerX();
                                        // A press between the TripleLayout's edges goes to the middle
                                        // part instead.
                                        if ((row.getLeftWidth() < pressX) && (pressX < row.getRightX()))
                                            // Force center
                                            activeSlot = 1;
                                    }
                            }
                        }
                        // activeSlot persists between messages, so drags and releases follow the
                        // part chosen at the press.
                        if ((activeSlot == 0) && (startPart != null)) {
                            startPart.handle(xiParam);
                        } else if ((activeSlot == 1) && (middlePart != null)) {
                            middlePart.handle(xiParam);
                        } else if ((activeSlot == 2) && (endPart != null)) {
                            endPart.handle(xiParam);
                        }

                    } else {
                        // Messages that are not mouse messages reach the middle part before the
                        // top and bottom parts.
                        if (middlePart != null) middlePart.handle(xiParam);

                        if (startPart != null) startPart.handle(xiParam);

                        if (endPart != null) endPart.handle(xiParam);
                    }

                    // Перевод фокуса между частями по флагам направления
                    if ((xiParam.subtype == Codes.codeMouseMove) && (xiParam.result == null) && (xiParam.payload instanceof ByteValue)) {
                        // Acts only when no part has answered the move, so result is still null.
                        final ByteValue keyValue = (ByteValue) xiParam.payload;
                        synchronized (this) {
                            final byte keys = keyValue.value;
                            int upperLimit;
                            // The limits stack part heights from y 0: top 40 and middle 200 give
                            // 40 and 240, wherever the middle part was actually centered.
                            if (startPart != null) upperLimit = startPart.getHeight();
                            else upperLimit = 0;
                            int lowerLimit = upperLimit;
                            if (middlePart != null) lowerLimit += middlePart.getHeight();

                            // Bit 0x4 moves to the part above the pointer's band: y 300 picks
                            // middlePart and y 100 picks startPart. Bit 0x8 moves below: y 20
                            // picks middlePart and y 100 picks endPart. 0x4 wins when both are
                            // set.
                            if ((keys & 0x4) > 0) {
                                if ((xiParam.pointerY() > lowerLimit) && (middlePart != null)) {
                                    positionCentered(xiParam, middlePart);
                                } else if ((xiParam.pointerY() > upperLimit) && (startPart != null)) {
                                    positionCentered(xiParam, startPart);
                                }

                            } else if ((keys & 0x8) > 0) {
                                if ((xiParam.pointerY() < upperLimit) && (middlePart != null)) {
                                    positionCentered(xiParam, middlePart);
                                } else if ((xiParam.pointerY() < lowerLimit) && (endPart != null)) {
                                    positionCentered(xiParam, endPart);
                                }
                            }
                        }
                    }
                }
            } finally {
                xiParam.translate(-x, -y);
            }
        }
    }

    @Override
    public final void write(ObjectWriter xoParam) throws IOException {
        super.write(xoParam);
        ElementFactory.writeElement(xoParam, startPart);
        ElementFactory.writeElement(xoParam, middlePart);
        ElementFactory.writeElement(xoParam, endPart);
    }

    @Override
    public final void read(ObjectReader xiParam) throws IOException {
        super.read(xiParam);
        // Read order must match write(): start, middle, end.
        startPart = ElementFactory.readElement(xiParam, context);
        middlePart = ElementFactory.readElement(xiParam, context);
        endPart = ElementFactory.readElement(xiParam, context);
        // The owner, when present, is notified of the parts read, as in the constructors.
        if (owner != null) owner.onEvent(startPart, middlePart, endPart);

    }

    @Override
    public final String toString() {
        return "CLASS{78}";
    }
}
