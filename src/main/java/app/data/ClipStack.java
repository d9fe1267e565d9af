package app.data;

import app.format.SimpleFormat;
import app.format.Style;
import app.graphics.Renderer;

/**
 * ClipStack — renderer with a stack of nested clip rectangles (push/pop)
 * and a current style.
 */
public final class ClipStack extends Renderer
{
    private Style currentStyle = null;        // current style
    /**
     * Fixed depth of 10; a push past that many nested clips throws ArrayIndexOutOfBoundsException.
     */
    private final Placement[] clips = new Placement[10];    // clip stack
    private int depth = 0;                    // stack pointer

    public ClipStack()
    {
        for (int i = 0; i < clips.length; i++)
            clips[i] = new Placement();
    }

    /**
     * Text width in the given style.
     */
    public static int textWidth(Style style, String text)
    {
        return Renderer.measureText(style.resolve(Renderer.defaultProvider), text);
    }

    /**
     * Text height in the given style.
     */
    public static int textHeight(Style style)
    {
        return Renderer.getTextHeight(style.resolve(Renderer.defaultProvider));
    }

    /**
     * Resolve a style to a SimpleFormat against this renderer's target.
     */
    private SimpleFormat resolve(Style style)
    {
        return style.resolve(this.target);
    }

    /**
     * Must pair with an earlier push; on an empty stack depth goes to -1 and indexing throws.
     */
    public final void pop()
    {
        // Decrement before indexing, since push stores at the old depth and then increments.
        this.depth--;
        Placement entry = this.clips[this.depth];
        this.clip(
            (float) entry.left,
            (float) entry.top,
            (float) entry.width,
            (float) entry.height
        );
    }

    @Override
    public final void setColor(int colorValue)
    {
        // Clearing the cached style makes the next useStyle reapply a style even if it is equal to
        // the last one.
        this.currentStyle = null;
        super.setColor(colorValue);
    }

    /**
     * Saves the current clip, then clips to the requested rectangle intersected with it.
     */
    public final void push(int x, int y, int w, int h)
    {
        Placement entry = this.clips[this.depth];
        this.depth++;
        entry.left   = super.getClipLeft();
        entry.top    = super.getClipTop();
        entry.width  = super.getWidth();
        entry.height = super.getHeight();

        // A rectangle starting left of the current clip moves to its left edge and w shrinks by
        // the difference. Example: left 10, x 0, w 50 gives x 10, w 40.
        if (x < entry.left)
        {
            w -= entry.left - x;
            x = entry.left;
        }
        if (y < entry.top)
        {
            h -= entry.top - y;
            y = entry.top;
        }
        // Trim the right edge to the saved clip's right edge.
        if (x + w > entry.left + entry.width)
        {
            w -= (x + w) - (entry.left + entry.width);
        }
        if (y + h > entry.top + entry.height)
        {
            h -= (y + h) - (entry.top + entry.height);
        }
        // Width and height are floored at 0 so a rectangle outside the clip becomes empty, not
        // negative.
        this.clip(
            (float) x, (float) y,
            (float) (w < 0 ? 0 : w),
            (float) (h < 0 ? 0 : h)
        );
    }

    /**
     * Switch to the given style if it differs from the current one.
     */
    public final void useStyle(Style style)
    {
        // Skips re-resolving when the style is unchanged; a null argument throws here.
        if (!style.equals(this.currentStyle))
        {
            this.currentStyle = style;
            super.setStyle(this.resolve(style));
        }
    }

    /**
     * The style last given to useStyle.
     */
    public final Style getStyle()
    {
        return this.currentStyle;
    }

    /**
     * Meant to run after drawing: leftover translation or clip depth is reported with the context
     * and reset to zero.
     */
    public final void checkBalance(String context)
    {
        if (this.getTranslateX() != 0 || this.getTranslateY() != 0)
        {
            System.out.println(">>tr " + context);
            System.out.println("Ошибочный транслейт xx=" + this.getTranslateX() + " yy=" + this.getTranslateY());
            this.translate(-this.getTranslateX(), -this.getTranslateY());
        }
        if (this.depth != 0)
        {
            System.out.println(">>tr " + context);
            System.out.println("Ошибочная область отсечения");
            // Only the depth resets; the clip rectangle set by the last push stays in force.
            this.depth = 0;
        }
    }

    /**
     * Draw text at (x, y) after passing it through truncateText with the given width.
     */
    public final void drawText(String text, int x, int y, int maxWidth)
    {
        super.drawText(super.truncateText(text, maxWidth), x, y);
    }

    /**
     * Align value of the format resolved from the style.
     */
    public final int alignOf(Style style)
    {
        // Returns only the align field of the resolved format.
        return this.resolve(style).align;
    }

    @Override
    public final String toString()
    {
        return "CLASS{" + 47 + "}";
    }
}
