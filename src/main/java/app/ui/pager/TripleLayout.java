/*
 * Lays out three elements as a RowLayout and can draw a Marquee over it. A codeAll message lays
 * out the row at the origin and copies its size. It then lays out the marquee in a screen one
 * third of that width and places it one third across, centred vertically. Paint draws a background
 * only when disabled, then the row, then the marquee if showOverlay is set; other messages reach
 * only the row. onEvent styles the three slots, and serialization adds the row after the inherited
 * flag.
 */
package app.ui.pager;

import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import app.map.Button;
import app.map.Marquee;
import messages.Codes;
import app.ui.Element;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.RowLayout;
import app.ui.canvas.ThreeArgListener;
import values.IntegerValue;

import java.io.IOException;

public final class TripleLayout extends FlaggedWidget implements ThreeArgListener
{
  private Marquee marquee;
  public boolean showOverlay;
  private final RowLayout row;
  
  public TripleLayout()
  {
    this.showOverlay = false;
    marquee = new Marquee();
    row = new RowLayout();
    row.setOwner(this);
  }
  
  public TripleLayout(Element left, Element middle, Element right)
  {
    // Delegates, then clears enabled, so this layout paints the disabled background; the
    // four-argument constructor leaves enabled true.
    this(left, middle, right, (byte)0);
    super.enabled = false;
  }

  public TripleLayout(Element left, Element middle, Element right, byte flags)
  {
    this.showOverlay = false;
    marquee = new Marquee();
    row = new RowLayout(left, middle, right);
    row.setOwner(this);
  }
  

  
  @Override
  public final void handle(Widget widget)
  {
    // Moves the widget into local coordinates; the finally block undoes it on every exit.
    widget.translate(this.x, this.y);
    try
    {
      widget.parent = this;
      if (widget.subtype == Codes.codeAll)
      {
        row.x = 0;
        row.y = 0;
        row.handle(widget);
        width = row.width;
        height = row.height;
        // The returned Runnable restores the screen size and runs in finally even if the marquee
        // throws. A row of 300 by 30 lays the marquee out in 100 by 30, and a 20-high marquee
        // lands at x 100, y (30-20)/2+1 = 6.
        Runnable restore = widget.setScreenSize(width / 3, height);
        try
        {
          marquee.handle(widget);
        }
        finally
        {
          restore.run();
        }
        marquee.x = (width / 3);
        marquee.y = (height - marquee.height) / 2 + 1;
      }
      else if ((widget.subtype == Codes.codePaint) || (widget.subtype == Codes.codeFullPaint))
      {
        if (!enabled)
        {
          // Density above zero picks one background, zero or below the other. It is drawn before
          // the row so the row appears on top.
          if (widget.host.view.density > 0)
          {
            widget.host.view.drawAt(IntegerValue.type33, this);
          }
          else
          {
            widget.host.view.drawAt(IntegerValue.type31, this);
          }
        }
        row.handle(widget);
        if (showOverlay)
        {
          marquee.handle(widget);
        }
      }
      else
      {
        row.handle(widget);
      }
    }
    finally
    {
      widget.translate(this.x * -1, this.y * -1);
    }
  }
  
  /**
   * A null argument fails every instanceof test and is left alone.
   */
  @Override
  public final void onEvent(Element widget1, Element widget2, Element widget3)
  {
    // Each of the three slots gets the same treatment: buttons get the three styles and rich text
    // boxes get a 2-pixel left and right margin.
    if (widget1 instanceof Button)
    {
      ((Button)widget1).normalStyle = IntegerValue.type72;
      ((Button)widget1).alternateStyle = IntegerValue.type73;
      ((Button)widget1).pressedStyle = IntegerValue.type74;
    }
    if (widget1 instanceof RichTextBox)
    {
      ((RichTextBox)widget1).setMargins(2, 2, 0, 0);
    }
    if (widget2 instanceof Button)
    {
      ((Button)widget2).normalStyle = IntegerValue.type72;
      ((Button)widget2).alternateStyle = IntegerValue.type73;
      ((Button)widget2).pressedStyle = IntegerValue.type74;
    }
    if (widget2 instanceof RichTextBox)
    {
      ((RichTextBox)widget2).setMargins(2, 2, 0, 0);
    }
    if (widget3 instanceof Button)
    {
      ((Button)widget3).normalStyle = IntegerValue.type72;
      ((Button)widget3).alternateStyle = IntegerValue.type73;
      ((Button)widget3).pressedStyle = IntegerValue.type74;
    }
    if (widget3 instanceof RichTextBox)
    {
      ((RichTextBox)widget3).setMargins(2, 2, 0, 0);
    }
    // Set after all three slots, even when none of them matched.
    GameMain.relayoutReason = 20;
  }
  

  
  @Override
  public final void write(ObjectWriter writer) throws IOException
  {
    super.write(writer);
    row.write(writer);
  }
  
  @Override
  public final void read(ObjectReader reader) throws IOException
  {
    super.read(reader);
    row.read(reader);
  }
  
  public final int getLeftWidth()
  {
    return row.getLeftWidth();
  }

  public final int getRightX()
  {
    return row.getRightX();
  }
  
  @Override
  public final String toString()
  {
    return "CLASS{72}";
  }
}
