/*
 * Wraps one target element, shifting each forwarded event by a tween-driven scroll position and
 * drawing scroll bars after a paint. handle sets the scroll range from the target and pane sizes
 * and advances the tween on paint. It then translates the event, forwards it and undoes the
 * translation, and afterwards either paints the bars or turns pointer and key input into a new
 * scroll target. All scroll position lives in the tween. setTarget and read reset that position to
 * the origin.
 */
package app.ui.canvas;

import app.util.ErrorReporter;
import app.data.ClipStack;
import app.data.Dimensions;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.ByteValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import messages.Handler2;
import app.tween.AbstractTween;
import app.tween.SnapTween;
import app.ui.AlignedView;
import app.ui.Element;
import app.ui.ElementFactory;
import app.ui.Selectable;

import java.io.IOException;

public class ScrollPane extends AlignedView implements Persistable, Handler2 {
    /**
     * While null, handle ignores every event.
     */
    private Element target;
    private AbstractTween scroller = new SnapTween();
    /**
     * Stands in for the selected state when the target is not Selectable. Only read sets it.
     */
    private boolean dirty = false;
    /**
     * While true, a selected target keeps the view jumped to the tween's minimum Y. It is
     * recomputed after each scroll move and reset to true whenever the target is not selected.
     */
    private boolean follow = true;
    /**
     * Rows reserved at the top: they shrink the viewport height and shift both the vertical range
     * and the scroll bar.
     */
    private int offsetTop = 0;
    private int margin = 0;
    /**
     * Set by mouse-move events with a Dimensions payload and cleared by those with a ByteValue
     * payload. While it is true, paint snaps the tween instead of ticking it.
     */
    private boolean dragging = false;
    /**
     * Stays -1 until the first key scroll, then holds the cached text height plus 2.
     */
    private int lineStep = -1;

    public ScrollPane() {
        this(StandardStyle.style1);
    }

    public ScrollPane(Element content) {
        this(content.context);
        setTarget(content);
    }

    public ScrollPane(Style context) {
        super(context);
        super.setXFill();
        super.setYFill();
    }

    public final void setOffset(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    @Override
    public void handle(Widget pe) {
        if (this.target == null) return;

        // The event's scrollPane is pointed at this pane for the duration and restored in the finally
        // block, even if the target throws.
        ScrollPane saved = pe.scrollPane;
        pe.scrollPane = this;
        Runnable detach = pe.attach(this);

        try {
            // A changed ContentView target has its flag consumed and the scroll reset to the
            // origin.
            if (this.target instanceof ContentView && ((ContentView) this.target).changed) {
                ((ContentView) this.target).changed = false;
                this.scroller.setPosition(0, 0);
            }

            // A full paint is turned into an ordinary paint, so the target and the rest of handle
            // treat both the same.
            if (pe.subtype == Codes.codeFullPaint) {
                pe.subtype = Codes.codePaint;
            }

            int tw = this.target.getWidth();
            int th = this.target.getHeight();
            int w = this.width;
            // Viewport height excludes offsetTop and margin.
            int h = (this.height - this.offsetTop) - this.margin;
            // Slack appears when the target is smaller than the viewport. With w=100 and tw=60,
            // dx=40 and the X bound is 100-40-60=0, so there is no horizontal scrolling. With
            // tw=150, dx=0 and the bound is -50.
            int dx = tw < w ? w - tw : 0;
            int dy = th < h ? h - th : 0;

            // Example: h=200, th=500 and offsetTop=10 give dy=0, so the vertical bounds are -290
            // and 10.
            this.scroller.setRange(w - dx - tw, (h - dy - th) + this.offsetTop, this.offsetTop);

            boolean selected;
            boolean visible;
            if (this.target instanceof Selectable) {
                selected = ((Selectable) this.target).isSelected();
                visible = ((Selectable) this.target).isVisible();
            } else {
                selected = this.dirty;
                visible = false;
            }

            if (selected) {
                if (this.follow) this.scroller.setYImmediate(this.scroller.getMinY());
            } else {
                this.follow = true;
            }

            // A visible target shorter than the viewport is centred by half the slack; dy=40
            // shifts it down by 20.
            int ofsVisible = visible ? dy / 2 : 0;

            if (pe.subtype == Codes.codeMouseMove) {
                if (pe.payload instanceof Dimensions) {
                    this.dragging = true;
                } else if (pe.payload instanceof ByteValue) {
                    this.dragging = false;
                }
            }

            if (pe.subtype == Codes.codeReloadAlt) {
                this.scroller.setPosition(0, 0);
            }

            if (pe.subtype == Codes.codePaint) {
                if (this.dragging) {
                    this.scroller.snap();
                } else {
                    this.scroller.tick();
                }
            }

            // The offset is reversed in the finally block, so the event leaves with its original
            // translation even if the target throws.
            pe.translate(0 + this.scroller.getCurrentX(), ofsVisible + this.scroller.getCurrentY());
            try {
                // In the codeAll pass the pane takes its aligned size, and the event's screen size
                // is narrowed to it only while the target handles the event.
                if (pe.subtype == Codes.codeAll) {
                    this.width = computeAlignedWidth(pe);
                    this.height = computeAlignedHeight(pe);
                    Runnable restoreSize = pe.setScreenSize(this.width, this.height);
                    try {
                        this.target.handle(pe);
                    } finally {
                        restoreSize.run();
                    }
                } else this.target.handle(pe);
            } finally {
                pe.translate(0 - this.scroller.getCurrentX(), -this.scroller.getCurrentY() - ofsVisible);
            }

            if (pe.subtype == Codes.codePaint) {
                ClipStack g = (ClipStack) pe.payload;

                // Thumb height is the viewport-to-content ratio times the viewport, with a minimum
                // of 2. Example: h=200, th=500 gives n=0.4 and barH=81; a current Y of -100 puts
                // barY at offsetTop+40.
                if (this.target.getHeight() > this.height) {
                    int trackX = (this.width - 5);
                    float n = (float) h / (float) th;
                    int barH = (int) (h * n) + 1;
                    int barY = this.offsetTop + (int) (n * -this.scroller.getCurrentY());
                    if (barH < 2) {
                        barH = 2;
                    }
                    // Track outline, inner fill, thumb and three shading lines are drawn in turn,
                    // each colour taken from the host view's target.
                    g.setColor(pe.host.view.target.getColor(44, 0));
                    g.drawRectangle(trackX, 0, 5, this.height);
                    g.setColor(pe.host.view.target.getColor(48, 3342336));
                    g.drawRectangle(trackX + 1, 1, 3, this.height - 2);
                    g.setColor(pe.host.view.target.getColor(49, 2230016));
                    g.drawRectangle(trackX, barY, 5, barH);
                    g.setColor(pe.host.view.target.getColor(47, 6697728));
                    g.drawLine(trackX + 1, barY + 1, trackX + 1, (barY + barH) - 2);
                    g.setColor(pe.host.view.target.getColor(46, 5316096));
                    g.drawLine(trackX + 2, barY + 1, trackX + 2, (barY + barH) - 2);
                    g.setColor(pe.host.view.target.getColor(45, 3671296));
                    g.drawLine(trackX + 3, barY + 1, trackX + 3, (barY + barH) - 2);
                }

                // The horizontal bar runs along the bottom edge on the same scheme. A width of 100
                // over a 400-wide target gives n2=0.25 and barW=26; a current X of -200 puts barX
                // at 50.
                if (this.target.getWidth() > this.width) {
                    int trackY = (this.height - 5);
                    float n2 = (float) this.width / (float) this.target.getWidth();
                    int barW = (int) (this.width * n2) + 1;
                    int barX = (int) (n2 * (-this.scroller.getCurrentX()));
                    if (barW < 2) {
                        barW = 2;
                    }
                    g.setColor(pe.host.view.target.getColor(44, 0));
                    g.drawRectangle(0, trackY, this.width, 5);
                    g.setColor(pe.host.view.target.getColor(48, 3342336));
                    g.drawRectangle(1, trackY + 1, this.width - 2, 3);
                    g.setColor(pe.host.view.target.getColor(49, 2230016));
                    g.drawRectangle(barX, trackY, barW, 5);
                    g.setColor(pe.host.view.target.getColor(47, 6697728));
                    g.drawLine(barX + 1, trackY + 1, (barX + barW) - 2, trackY + 1);
                    g.setColor(pe.host.view.target.getColor(46, 5316096));
                    g.drawLine(barX + 1, trackY + 2, (barX + barW) - 2, trackY + 2);
                    g.setColor(pe.host.view.target.getColor(45, 3671296));
                    g.drawLine(barX + 1, trackY + 3, (barX + barW) - 2, trackY + 3);
                }
            } else if (pe.subtype == Codes.codeMouseMove) {
                int destX = this.scroller.getCurrentX();
                int destY = this.scroller.getCurrentY();

                // A drag with no result adds the pointer delta to the target position. With a
                // codeTypeOne result and width 100, a pointer x of 80 adds -30 to destX.
                if (pe.payload instanceof Dimensions) {
                    if (pe.result == null) {
                        Dimensions point = (Dimensions) pe.payload;
                        destX += point.width;
                        destY += point.height;
                    } else {
                        if (pe.result == Codes.codeTypeOne) {
                            // A codeTypeOne result recentres the view on the event's pointer
                            // position.
                            destX += (this.width / 2) - pe.pointerX();
                            destY += (this.height / 2) - pe.pointerY();
                        }
                    }
                } else if (pe.payload instanceof ByteValue) {
                    if (this.lineStep == -1) this.lineStep = ClipStack.textHeight(this.context) + 2;
                    // Key bits: 1 left, 2 right, 4 up, 8 down, 16 paging. UP wins over DOWN. With
                    // paging, left and right move a full height vertically; without it, they move
                    // half the width horizontally.
                    byte keys = ((ByteValue) pe.payload).value;
                    int PAGING = ((keys & 16) > 0) ? 1 : 0;
                    int LEFT = ((keys & 1) > 0) ? 1 : 0;
                    int RIGHT = ((keys & 2) > 0) ? 1 : 0;
                    int UP = ((keys & 4) > 0) ? 1 : 0;
                    int DOWN = ((keys & 8) > 0) ? 1 : 0;
                    if (pe.result == null) {
                        if (UP != 0) {
                            destY += this.lineStep;
                        } else if (DOWN != 0) {
                            destY -= this.lineStep;
                        }

                        if (PAGING != 0) {
                            if (LEFT != 0) {
                                destY += this.height;
                            } else if (RIGHT != 0) {
                                destY -= this.height;
                            }
                        } else if (LEFT != 0) {
                            destX += (this.width / 2);
                        } else if (RIGHT != 0) {
                            destX -= (this.width / 2);
                        }
                    } else if (pe.result instanceof Dimensions) {
                        // A Dimensions result marks a point to keep near the middle. With height
                        // 200 and a point 60 below the origin, nextY is destY+40, so UP scrolls
                        // one line and DOWN does nothing.
                        int nextY = destY + (this.height / 2) - (((Dimensions) pe.result).height - pe.originY());
                        if (UP != 0 && nextY > destY) {
                            destY += this.lineStep;
                        } else if (DOWN != 0 && nextY < destY) {
                            destY -= this.lineStep;
                        }
                    }
                } else {
                    // Any other payload is reported, and the target stays unchanged.
                    ErrorReporter.reportMessage(this, "Неверный параметр:" + ErrorReporter.describe(pe.payload));
                }

                // The tween is only retargeted when the destination actually differs. follow
                // becomes true again once the target returns to the minimum Y.
                if (destX != this.scroller.getTargetX() || destY != this.scroller.getTargetY()) {
                    this.scroller.setTarget(destX, destY);
                    this.follow = this.scroller.getMinY() == this.scroller.getTargetY();
                    // The result is set to codeTypeTwo whenever the scroll target moved.
                    pe.result = Codes.codeTypeTwo;
                }
            }
        } finally {
            // Cleanup undoes the setup in reverse order, even when forwarding throws.
            if (detach != null) detach.run();
            pe.scrollPane = saved;
        }
    }

    public final void setTarget(Element e) {
        // When both the old and the new target are ContentViews, the new one takes over the old
        // one's content before the position resets.
        if (this.target instanceof ContentView && e instanceof ContentView) {
            ((ContentView) e).copyContentFrom((ContentView) this.target);
        }
        this.target = e;
        this.scroller.setPosition(0, 0);
    }

    @Override
    public void write(ObjectWriter out) throws IOException {
        super.write(out);
        out.writeBoolean(this.dirty);
        // read mirrors this order and installs the target through setTarget, which also resets the
        // scroll position.
        ElementFactory.writeElement(out, this.target);
    }

    @Override
    public void read(ObjectReader in) throws IOException {
        super.read(in);
        this.dirty = in.readBoolean();
        setTarget(ElementFactory.readElement(in, this.context));
    }

    public final void setMargin(int margin) {
        this.margin = margin;
    }

    /**
     * Current and target Y shift together, so the tween does not animate the jump. The range is
     * not checked here.
     */
    public final void scrollBy(int delta) {
        this.scroller.setCurrentY(this.scroller.getCurrentY() + delta);
        this.scroller.setTargetY(this.scroller.getTargetY() + delta);
    }

    @Override
    public String toString() {
        return "CLASS{42}";
    }
}
