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

    public RowLayout(Element xiLeft, Element xiRight, Element xiCenter) {
        this();
        leftIcon = xiLeft;
        rightIcon = xiRight;
        centerIcon = xiCenter;
        if (owner != null) owner.onEvent(leftIcon, rightIcon, centerIcon);

    }

    private RowLayout(Style initStyle) {
        super(initStyle);
        measurer = new FpsOverlay();
        setXFill();
    }

    @Override
    public final void handle(Widget xiParam) {
        xiParam.translate(x, y);
        {
            try {

                final Element left = leftIcon;
                final Element right = this.rightIcon;
                final Element center = this.centerIcon;

                // Layout pass: left and right-hand parts are measured at 40 percent width, then
                // the middle one is shifted past them.
                if ((xiParam.subtype == Codes.codeAll)) {
                    if (xiParam.host != null) {

                        width = computeAlignedWidth(xiParam);
                        int rightLeft;
                        if ((left != null) || (center != null)) {
                            final Runnable unscale = xiParam.scale(40, 100);
                            {
                                try {
                                    final int localWidth;
                                    if (left != null) {
                                        left.handle(xiParam);
                                        localWidth = left.getWidth();
                                    } else {
                                        localWidth = 0;
                                    }

                                    rightLeft = localWidth;
                                    if (center != null) {
                                        center.handle(xiParam);

                                        rightLeft += center.getWidth();
                                    }
                                } finally {
                                    unscale.run();
                                }
                            }

                        } else {
                            rightLeft = 0;
                        }
                        if (right != null) {
                            final Runnable unshrink = xiParam.shrink(rightLeft, 0);
                            {
                                try {
                                    right.handle(xiParam);
                                } finally {
                                    unshrink.run();
                                }
                            }
                        }
                        height = 0;
                        if ((left != null) && (height < left.getHeight())) {
                            height = left.getHeight();
                        }
                        if ((right != null) && (height < right.getHeight())) {
                            height = right.getHeight();
                        }
                        if ((center != null) && (height < center.getHeight())) {
                            height = center.getHeight();
                        }
                        // Measured once for all instances with an unpadded sample button, then
                        // shared.
                        if (minHeight == -1) {
                            final Button operator = new Button();
                            operator.addText("str");
                            operator.setMargins(0, 0, 0, 0);
                            operator.handle(new Widget(xiParam.host, Codes.codeAllTargets, Codes.codeAll, null));
                            minHeight = operator.height;
                        }
                        if (height < minHeight) {
                            height = minHeight;
                        }

                        if (left != null) {
                            left.x = 0;
                            left.y = (height - left.getHeight()) / 2;
                        }

                        if (right != null) {
                            // Средний компонент по центру, но не заходя на соседние
                            right.x = (width - right.getWidth()) / 2;
                            // The middle part is pushed right off the left part, then left off the
                            // right-hand part (placed at the right edge below); the second check
                            // wins on overlap.
                            if ((left != null) && ((left.x + left.getWidth()) > right.x)) {
                                right.x = left.x + left.getWidth();
                            }
                            if ((center != null) && ((width - center.getWidth()) < (right.x + right.getWidth()))) {
                                right.x = (width - center.getWidth()) - right.getWidth();
                            }
                            right.y = (height - right.getHeight()) / 2;
                        }
                        if (center != null) {
                            // Field names differ from roles: centerIcon sits at the right edge,
                            // rightIcon in the middle.
                            center.x = width - center.getWidth();
                            center.y = (height - center.getHeight()) / 2;
                        }

                    }
                } else {
                    if ((xiParam.subtype == Codes.codeSlideLeft) && (left != null)) {
                        // Slide gestures are delivered as clicks to the edge part, then the
                        // subtype is restored for the remaining handling.
                        xiParam.subtype = Codes.codeMouseClick;
                        left.handle(xiParam);
                        xiParam.subtype = Codes.codeSlideLeft;
                    } else if ((xiParam.subtype == Codes.codeSlideRight) && (center != null)) {
                        xiParam.subtype = Codes.codeMouseClick;
                        center.handle(xiParam);
                        xiParam.subtype = Codes.codeSlideRight;
                    }
                    if (xiParam.typeId == Codes.codeMouse) {
                        if (xiParam.subtype == Codes.codeMouseDown) {
                            if ((xiParam.payload != null) && xiParam.payload.equals(Codes.codeTypeTwo)) {
                                // Declare the slot, in which the event occurred
                                if ((left != null) && (xiParam.pointerX() <= left.getRight())) {
                                    activeSlot = 0;
                                } else if ((center != null) && (center.x <= xiParam.pointerX())) {
                                    activeSlot = 2;
                                } else {
                                    activeSlot = 1;
                                }
                            }
                        }
                        if ((activeSlot == 0) && (left != null)) {
                            left.handle(xiParam);
                        } else if ((activeSlot == 1) && (right != null)) {
                            right.handle(xiParam);
                        } else if ((activeSlot == 2) && (center != null)) {
                            center.handle(xiParam);
                        }
                    } else {
                        final int saLeftRight;
                        final int saLeftBottom;
                        if (xiParam.host != null) {
                            saLeftRight = xiParam.host.view.getRight();
                            saLeftBottom = xiParam.host.view.getBottom();
                        } else {
                            saLeftBottom = 0;
                            saLeftRight = 0;
                        }
                        if (left != null) left.handle(xiParam);

                        if (right != null) right.handle(xiParam);

                        if (center != null) center.handle(xiParam);

                        if (xiParam.host != null) {
                            final int saRightRight = xiParam.host.view.getRight();
                            final int saRightBottom = xiParam.host.view.getBottom();
                            // Logs when handling the children changed the host view's right or
                            // bottom edge.
                            if ((saLeftRight != saRightRight) || (saLeftBottom != saRightBottom)) {
                                System.out.println("xxxx =" + saLeftRight + "*" + saRightRight + " y=" + saLeftBottom + "*" + saRightBottom);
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
        // No superclass data is written here, unlike TripleLayout; read() must stay in the same
        // order.
        ObjectCodec.write(xoParam, leftIcon);
        ObjectCodec.write(xoParam, rightIcon);
        ObjectCodec.write(xoParam, centerIcon);
    }

    @Override
    public final void read(ObjectReader xiParam) throws IOException {
        leftIcon = (Element) ObjectCodec.read(xiParam);
        rightIcon = (Element) ObjectCodec.read(xiParam);
        centerIcon = (Element) ObjectCodec.read(xiParam);
        if (owner != null) owner.onEvent(leftIcon, rightIcon, centerIcon);

    }

    public final int getLeftWidth() {
        return leftIcon != null ? leftIcon.getWidth() : 0;
    }

    public final int getRightX() {
        return centerIcon != null ? centerIcon.x : 0;
    }

    @Override
    public final String toString() {
        return "CLASS{65}";
    }
}
