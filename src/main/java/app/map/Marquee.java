/*
 * A progress bar that is also a value source: queries addressed to itself read or set its
 * position, maximum, running flag and caption. A non-negative limit draws a bar filled in
 * proportion to offset over limit. A negative limit gives an indeterminate mode in which a
 * fixed-width block bounces along the track. While animating, each paint advances offset by the
 * stopwatch lap time. Layout uses the aligned width and a height of 10 plus the text height.
 */
package app.map;

import app.data.ClipStack;
import app.data.Persistable;
import app.data.Placement;
import app.data.Widget;
import app.data.value.IntValue;
import app.data.value.LongValue;
import app.data.value.BooleanValue;
import app.data.value.StringValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import app.messages.ValueSource;
import app.ui.AlignedView;
import app.util.Stopwatch;
import values.IntegerValue;

import java.io.IOException;

public final class Marquee extends AlignedView implements Persistable, ValueSource
{
    public final void handle(final Widget event) {
        // A zero limit is raised to 1 at the start of every event, so the fill computation never
        // divides by zero.
        if (this.limit == 0) {
            this.limit = 1;
        }
        super.handle(event);
        if (event.typeId == Codes.codeThis) {
            if (event.subtype == Codes.codeValue || event.subtype == Codes.codeDef) {
                if (event.payload instanceof LongValue) {
                    // A long payload is narrowed to int, and the result is reported back as a
                    // LongValue either way.
                    this.offset = (int)((LongValue)event.payload).value;
                }
                if (event.payload instanceof IntValue) {
                    this.offset = ((IntValue)event.payload).value;
                }
                event.result = new LongValue(this.offset);
                // Queries return here, before the layout and paint handling below.
                return;
            }
            if (event.subtype == Codes.codeMax) {
                if (event.payload instanceof LongValue) {
                    this.limit = (int)((LongValue)event.payload).value;
                }
                if (event.payload instanceof IntValue) {
                    this.limit = ((IntValue)event.payload).value;
                }
                event.result = new LongValue(this.limit);
                return;
            }
            if (event.subtype == Codes.codeRun) {
                if (event.payload instanceof BooleanValue) {
                    this.animating = ((BooleanValue)event.payload).value;
                }
                event.result = new BooleanValue(this.animating);
                return;
            }
            if (event.subtype == Codes.codeText) {
                if (event.payload instanceof StringValue) {
                    this.text = ((StringValue)event.payload).value;
                }
                event.result = new StringValue(this.text);
                // A text change also asks GameMain for a layout pass (reason 19).
                GameMain.relayoutReason = 19;
                return;
            }
        }
        if (event.subtype == Codes.codeAll) {
            this.width = this.computeAlignedWidth(event);
            // A height of 10 leaves room for the 3-pixel track inset on both sides; a caption adds
            // one line of text height.
            this.height = 10;
            if (this.text != null && event.host != null) {
                this.height += ClipStack.textHeight(this.context);
                if (this.text != null) {
                    // Half the caption width, later subtracted from the centre so that the text is
                    // centred.
                    this.textOffset = ClipStack.textWidth(this.context, this.text) / 2;
                }
            }
        }
        else if (event.subtype == Codes.codePaint && event.payload instanceof ClipStack) {
            // The lap measures the time since the previous paint, and that time is what moves the
            // bar.
            this.timer.lap();
            // While limit is negative this runs on every paint, so the block size follows the
            // current width. Example: width 106 gives an inner track of 100, a step of 25 and a
            // limit of -(100 - 25) * 16 = -1200.
            if (this.limit < 0) {
                this.step = (this.width - 6) / 4;
                this.limit = -(this.width - 6 - this.step) * 16;
            }
            event.host.view.drawWithSize(IntegerValue.marqueeTrack, this);
            if (this.limit >= 0) {
                if (this.animating) {
                    this.offset += this.timer.getLapTime();
                    if (this.offset > this.limit) {
                        this.offset = this.limit;
                    }
                }
                // Example: width 106, offset 300 and limit 600 give a filled width of 100 * 300 /
                // 600 = 50 pixels.
                event.host.view.drawWithOffset(IntegerValue.marqueeBar, new Placement(this.x + 3, this.y + 3, (this.width - 6) * this.offset / this.limit, this.height - 6));
            }
            else {
                // A negative limit makes the bar bounce back and forth
                if (this.animating) {
                    // Offset counts sixteenths of a pixel here. It moves between 0 and -limit and
                    // reverses direction at each end.
                    if (this.movingRight) {
                        this.offset += this.timer.getLapTime();
                        if (this.offset > -this.limit) {
                            this.offset = -this.limit;
                            this.movingRight = false;
                        }
                    }
                    else {
                        this.offset -= this.timer.getLapTime();
                        if (this.offset < 0) {
                            this.offset = 0;
                            this.movingRight = true;
                        }
                    }
                }
                // With the earlier numbers, offset 1200 / 16 = 75 puts the 25-pixel block flush
                // with the track's right end.
                event.host.view.drawWithOffset(IntegerValue.marqueeBar, new Placement(this.x + 3 + this.offset / 16, this.y + 3, this.step, this.height - 6));
            }
            if (this.text != null) {
                event.host.view.useStyle(this.context);
                // The caption is centred horizontally, 5 pixels from the top.
                event.host.view.drawText(this.text, this.width / 2 - this.textOffset, 5);
            }
        }
    }
    
    public Marquee() {
        this(StandardStyle.marquee);
        this.offset = 0;
        // A limit of -1 makes a newly built marquee start in bouncing mode.
        this.limit = -1;
        this.animating = true;
    }
    
    public Marquee(final Style style) {
        super(style);
    }
    
    public final void write(final ObjectWriter out) throws IOException {
        // Base class data is present only from stream version 27 on, and read applies the same
        // test so older streams still load.
        if (out.version >= 27) {
            super.write(out);
        }
        out.writeBoolean(this.animating);
        out.writeInt(this.offset);
        out.writeInt(this.limit);
    }
    
    public final void read(final ObjectReader in) throws IOException {
        if (in.version >= 27) {
            super.read(in);
        }
        this.animating = in.readBoolean();
        this.offset = in.readInt();
        this.limit = in.readInt();
    }
    
    public final String toString() {
        return "CLASS{33}";
    }
    
    public int offset;
    public int limit;
    public boolean animating;
    public String text = null;
    /**
     * Width of the bouncing block, recomputed from the width on each paint.
     */
    private int step = 0;
    private boolean movingRight = true;
    private int textOffset = 0;
    private Stopwatch timer = new Stopwatch();
}
