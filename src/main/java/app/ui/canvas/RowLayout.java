/*
 * Lays out up to three elements side by side in one row and routes messages to them. On a codeAll
 * pass with a host, the row takes its aligned width (full width by default) and measures the side
 * parts under a scaled message. It then measures the middle part in the width they leave and sets
 * the row height to the tallest part, but not below a minimum taken once from a sample button.
 * Finally it places the left, middle and right parts. Slide messages become clicks on a side part,
 * mouse messages go to the part chosen on a press, and every other message is passed to all three
 * in order. Only the three parts are stored, as start, middle and end.
 */
package app.ui.canvas;

import app.data.ObjectCodec;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import app.ui.Element;
import app.map.Button;
import app.debug.overlay.FpsOverlay;

import java.io.IOException;

/**
 * Компонент, располагающий три компонента в одном ряду.
 */
public final class RowLayout extends StyledElement {

    // Минимальная высота ряда, измеряется по образцу кнопки один раз
    private static int minHeight = -1;

    private FpsOverlay measurer;

    public RowLayout() {
        this(StandardStyle.layoutStyle);
    }

    public RowLayout(Element xiLeft, Element xiMiddle, Element xiRight) {
        this();
        startPart = xiLeft;
        middlePart = xiMiddle;
        endPart = xiRight;
        // The owner, when present, is notified of the new parts.
        if (owner != null) owner.onEvent(startPart, middlePart, endPart);

    }

    private RowLayout(Style initStyle) {
        super(initStyle);
        measurer = new FpsOverlay();
        // Fills the host width by default; the height stays unaligned and comes from the parts.
        setXFill();
    }

    @Override
    public final void handle(Widget xiParam) {
        // Everything below works in the row's own coordinates; the outer finally always restores
        // them.
        xiParam.translate(x, y);
        {
            try {

                final Element left = startPart;
                final Element middle = this.middlePart;
                final Element right = this.endPart;

                if ((xiParam.subtype == Codes.codeAll)) {
                    // Without a host the layout pass does nothing, leaving sizes and positions as
                    // they were.
                    if (xiParam.host != null) {

                        width = computeAlignedWidth(xiParam);
                        int sidesWidth;
                        if ((left != null) || (right != null)) {
                            // The side parts handle the message while it is scaled by 40 and 100;
                            // the returned Runnable restores it in finally, even when a part
                            // throws.
                            final Runnable unscale = xiParam.scale(40, 100);
                            {
                                try {
                                    final int leftWidth;
                                    if (left != null) {
                                        left.handle(xiParam);
                                        leftWidth = left.getWidth();
                                    } else {
                                        leftWidth = 0;
                                    }

                                    sidesWidth = leftWidth;
                                    if (right != null) {
                                        right.handle(xiParam);

                                        sidesWidth += right.getWidth();
                                    }
                                } finally {
                                    unscale.run();
                                }
                            }

                        } else {
                            sidesWidth = 0;
                        }
                        if (middle != null) {
                            // Shrinks the message by the sides' total width, for example 100 for
                            // sides of 60 and 40, while the middle part is measured, and restores
                            // it in finally.
                            final Runnable unshrink = xiParam.shrink(sidesWidth, 0);
                            {
                                try {
                                    middle.handle(xiParam);
                                } finally {
                                    unshrink.run();
                                }
                            }
                        }
                        // Row height is the tallest of the present parts: parts of 20, 32 and 24
                        // give 32.
                        height = 0;
                        if ((left != null) && (height < left.getHeight())) {
                            height = left.getHeight();
                        }
                        if ((middle != null) && (height < middle.getHeight())) {
                            height = middle.getHeight();
                        }
                        if ((right != null) && (height < right.getHeight())) {
                            height = right.getHeight();
                        }
                        // The minimum is measured once for all rows, from a button with text "str"
                        // and no margins sized by a codeAll message against the current host; rows
                        // shorter than it are raised to it.
                        if (minHeight == -1) {
                            final Button sampleButton = new Button();
                            sampleButton.addText("str");
                            sampleButton.setMargins(0, 0, 0, 0);
                            sampleButton.handle(new Widget(xiParam.host, Codes.codeAllTargets, Codes.codeAll, null));
                            minHeight = sampleButton.height;
                        }
                        if (height < minHeight) {
                            height = minHeight;
                        }

                        if (left != null) {
                            left.x = 0;
                            // Side parts are centered vertically: row height 40 and part height 20
                            // give y 10.
                            left.y = (height - left.getHeight()) / 2;
                        }

                        if (middle != null) {
                            // Средний компонент по центру, но не заходя на соседние
                            middle.x = (width - middle.getWidth()) / 2;
                            // The middle part is pushed right off the left part, then left off the
                            // right-hand part (placed at the right edge below); the second check
                            // wins on overlap.
                            if ((left != null) && ((left.x + left.getWidth()) > middle.x)) {
                                middle.x = left.x + left.getWidth();
                            }
                            if ((right != null) && ((width - right.getWidth()) < (middle.x + middle.getWidth()))) {
                                // Example: width 300, left part 100 wide, middle 150, right 80.
                                // Centering gives 75, the left check moves it to 100, and since
                                // 100 + 150 passes 220 the right check sets 70, overlapping the
                                // left part.
                                middle.x = (width - right.getWidth()) - middle.getWidth();
                            }
                            middle.y = (height - middle.getHeight()) / 2;
                        }
                        if (right != null) {
                            // The end part sits at the right edge.
                            right.x = width - right.getWidth();
                            right.y = (height - right.getHeight()) / 2;
                        }

                    }
                } else {
                    if ((xiParam.subtype == Codes.codeSlideLeft) && (left != null)) {
                        // A slide is turned into a click for the side part and the subtype is put
                        // back afterwards; the message then continues to the dispatch below with
                        // its own subtype.
                        xiParam.subtype = Codes.codeMouseClick;
                        left.handle(xiParam);
                        xiParam.subtype = Codes.codeSlideLeft;
                    } else if ((xiParam.subtype == Codes.codeSlideRight) && (right != null)) {
                        xiParam.subtype = Codes.codeMouseClick;
                        right.handle(xiParam);
                        xiParam.subtype = Codes.codeSlideRight;
                    }
                    if (xiParam.typeId == Codes.codeMouse) {
                        if (xiParam.subtype == Codes.codeMouseDown) {
                            // Only a press with payload codeTypeTwo chooses the slot: pointer x at
                            // or left of the left part's right edge gives 0, at or right of the
                            // right part's x gives 2, and anything else gives 1.
                            if ((xiParam.payload != null) && xiParam.payload.equals(Codes.codeTypeTwo)) {
                                // Declare the slot, in which the event occurred
                                if ((left != null) && (xiParam.pointerX() <= left.getRight())) {
                                    activeSlot = 0;
                                } else if ((right != null) && (right.x <= xiParam.pointerX())) {
                                    activeSlot = 2;
                                } else {
                                    activeSlot = 1;
                                }
                            }
                        }
                        // activeSlot keeps its value between messages, so later mouse messages go
                        // to the part chosen at the last press; a slot whose part is null gets
                        // nothing.
                        if ((activeSlot == 0) && (left != null)) {
                            left.handle(xiParam);
                        } else if ((activeSlot == 1) && (middle != null)) {
                            middle.handle(xiParam);
                        } else if ((activeSlot == 2) && (right != null)) {
                            right.handle(xiParam);
                        }
                    } else {
                        final int rightBefore;
                        final int bottomBefore;
                        // The host view's right and bottom edges are sampled before and after the
                        // parts run, and any change is printed to standard output.
                        if (xiParam.host != null) {
                            rightBefore = xiParam.host.view.getRight();
                            bottomBefore = xiParam.host.view.getBottom();
                        } else {
                            bottomBefore = 0;
                            rightBefore = 0;
                        }
                        if (left != null) left.handle(xiParam);

                        if (middle != null) middle.handle(xiParam);

                        if (right != null) right.handle(xiParam);

                        if (xiParam.host != null) {
                            final int rightAfter = xiParam.host.view.getRight();
                            final int bottomAfter = xiParam.host.view.getBottom();
                            if ((rightBefore != rightAfter) || (bottomBefore != bottomAfter)) {
                                System.out.println("xxxx =" + rightBefore + "*" + rightAfter + " y=" + bottomBefore + "*" + bottomAfter);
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
        // No superclass data is written; read expects exactly these three objects in this order.
        ObjectCodec.write(xoParam, startPart);
        ObjectCodec.write(xoParam, middlePart);
        ObjectCodec.write(xoParam, endPart);
    }

    @Override
    public final void read(ObjectReader xiParam) throws IOException {
        startPart = (Element) ObjectCodec.read(xiParam);
        middlePart = (Element) ObjectCodec.read(xiParam);
        endPart = (Element) ObjectCodec.read(xiParam);
        if (owner != null) owner.onEvent(startPart, middlePart, endPart);

    }

    /**
     * Width of the left part and x of the right part, each 0 when that part is missing.
     */
    public final int getLeftWidth() {
        return startPart != null ? startPart.getWidth() : 0;
    }

    public final int getRightX() {
        return endPart != null ? endPart.x : 0;
    }

    @Override
    public final String toString() {
        return "CLASS{65}";
    }
}
