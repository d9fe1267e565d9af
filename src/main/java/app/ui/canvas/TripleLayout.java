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

        leftIcon = null;
        rightIcon = xiCenter;
        centerIcon = null;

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
        setXFill();
        setYFill();
    }

    @Override
    public final void handle(Widget xiParam) {

        xiParam.translate(x, y);
        {
            try {

                // codeAll is the layout pass: top and bottom parts are laid out at 40 percent
                // height first, then the middle gets the space between them.
                if ((xiParam.subtype == Codes.codeAll)) {
                    width = computeAlignedWidth(xiParam);
                    height = computeAlignedHeight(xiParam);

                    int upperHeight, lowerHeight;
                    if ((leftIcon != null) || (centerIcon != null)) {
                        final Runnable unscale = xiParam.scale(100, 40);
                        {
                            try {

                                if (leftIcon != null) {
                                    leftIcon.x = 0;
                                    leftIcon.y = 0;
                                    leftIcon.handle(xiParam);
                                    upperHeight = leftIcon.getHeight();
                                    if (leftIcon instanceof FlaggedWidget) {
                                        // An enabled FlaggedWidget takes no vertical room in the
                                        // layout.
                                        if (((FlaggedWidget) leftIcon).enabled) upperHeight = 0;
                                    }
                                } else {
                                    upperHeight = 0;
                                }
                                if (centerIcon != null) {
                                    centerIcon.x = 0;
                                    centerIcon.handle(xiParam);
                                    lowerHeight = centerIcon.getHeight();
                                    if (centerIcon instanceof FlaggedWidget) {
                                        if (((FlaggedWidget) centerIcon).enabled) lowerHeight = 0;
                                    }

                                    // Bottom part is pinned to the bottom edge of this layout.
                                    centerIcon.y = height - centerIcon.getHeight();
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

                    if (rightIcon != null) {
                        final Runnable unshift = xiParam.shrink(0, upperHeight + lowerHeight);
                        {
                            try {

                                rightIcon.x = 0;
                                rightIcon.handle(xiParam);
                                // Middle part is centred in the remaining gap: height 400, top 50,
                                // bottom 50, middle 100 gives y = (300-100)/2+50 = 150.
                                rightIcon.y = (height - upperHeight - lowerHeight - rightIcon.getHeight()) / 2 + upperHeight;

                            } finally {
                                unshift.run();
                            }
                        }
                    }
                } else {

                    if (xiParam.typeId == Codes.codeMouse) {
                        if (xiParam.subtype == Codes.codeMouseDown) {
                            // Only a codeTypeTwo press picks the slot; later mouse events go to
                            // that slot until the next press.
                            if ((xiParam.payload != null) && xiParam.payload.equals(Codes.codeTypeTwo)) {
                                // Declare the slot, in which the event occurred
                                if ((leftIcon != null) && (xiParam.pointerY() <= leftIcon.getBottom())) activeSlot = 0;

                                else if ((centerIcon != null) && (centerIcon.y <= xiParam.pointerY())) activeSlot = 2;

                                else activeSlot = 1;
                                if ((activeSlot == 2) && (centerIcon != null))
                                    if (centerIcon instanceof app.ui.pager.TripleLayout) {
                                        final app.ui.pager.TripleLayout real = (app.ui.pager.TripleLayout) centerIcon;
                                        final int xiEventValue = xiParam.pointerX();
                                        // A press between the TripleLayout's edges goes to the middle
                                        // part instead.
                                        if ((real.getLeftWidth() < xiEventValue) && (xiEventValue < real.getRightX()))
                                            // Force center
                                            activeSlot = 1;
                                    }
                            }
                        }
                        if ((activeSlot == 0) && (leftIcon != null)) {
                            leftIcon.handle(xiParam);
                        } else if ((activeSlot == 1) && (rightIcon != null)) {
                            rightIcon.handle(xiParam);
                        } else if ((activeSlot == 2) && (centerIcon != null)) {
                            centerIcon.handle(xiParam);
                        }

                    } else {
                        if (rightIcon != null) rightIcon.handle(xiParam);

                        if (leftIcon != null) leftIcon.handle(xiParam);

                        if (centerIcon != null) centerIcon.handle(xiParam);
                    }

                    // Перевод фокуса между частями по флагам направления
                    if ((xiParam.subtype == Codes.codeMouseMove) && (xiParam.result == null) && (xiParam.payload instanceof ByteValue)) {
                        final ByteValue recommendation = (ByteValue) xiParam.payload;
                        synchronized (this) {
                            final byte magic = recommendation.value;
                            int upperLimit;
                            if (leftIcon != null) upperLimit = leftIcon.getHeight();
                            else upperLimit = 0;
                            int lowerLimit = upperLimit;
                            if (rightIcon != null) lowerLimit += rightIcon.getHeight();

                            // Bit 0x4 moves focus to a part below the pointer, bit 0x8 to one
                            // above.
                            if ((magic & 0x4) > 0) {
                                if ((xiParam.pointerY() > lowerLimit) && (rightIcon != null)) {
                                    positionCentered(xiParam, rightIcon);
                                } else if ((xiParam.pointerY() > upperLimit) && (leftIcon != null)) {
                                    positionCentered(xiParam, leftIcon);
                                }

                            } else if ((magic & 0x8) > 0) {
                                if ((xiParam.pointerY() < upperLimit) && (rightIcon != null)) {
                                    positionCentered(xiParam, rightIcon);
                                } else if ((xiParam.pointerY() < lowerLimit) && (centerIcon != null)) {
                                    positionCentered(xiParam, centerIcon);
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
        ElementFactory.writeElement(xoParam, leftIcon);
        ElementFactory.writeElement(xoParam, rightIcon);
        ElementFactory.writeElement(xoParam, centerIcon);
    }

    @Override
    public final void read(ObjectReader xiParam) throws IOException {
        super.read(xiParam);
        // Read order must match write(): left, right, center.
        leftIcon = ElementFactory.readElement(xiParam, context);
        rightIcon = ElementFactory.readElement(xiParam, context);
        centerIcon = ElementFactory.readElement(xiParam, context);
        // The owner is told about the newly read parts.
        if (owner != null) owner.onEvent(leftIcon, rightIcon, centerIcon);

    }

    @Override
    public final String toString() {
        return "CLASS{78}";
    }
}
