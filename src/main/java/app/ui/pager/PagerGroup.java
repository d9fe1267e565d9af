/*
 * Shows a row of page tabs with one current page and routes each message in local coordinates.
 * Slide gestures post a close command instead. codeAll lays out every tab, and paint draws a
 * half-height background, then each tab with the current one shifted. Mouse messages may change
 * the page and then go only to the current page's script and view. The page array is built only by
 * read, which consumes the count, then each view and script, in the order write produces them.
 */
package app.ui.pager;

import app.data.Placement;
import app.data.Widget;
import app.data.value.ByteValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import app.script.Command;
import app.script.Handler2;
import app.script.SwitchNode;
import app.ui.canvas.ContentView;
import values.IntegerValue;

import java.io.IOException;

public final class PagerGroup extends FlaggedWidget
{
  private int currentPage = 0;
  private PageEntry[] pages;
  /**
   * Posted through Widget.gameHandler on any slide left or right message, which handle then does
   * not process further.
   */
  private static Command closeCommand = new Command('g', Codes.codeThis, Codes.codeClose, null);
  private static Handler2 closeAction = SwitchNode.of(closeCommand);
  private Placement frameArea = new Placement();
  
  /**
   * Does nothing when the page is unchanged. Otherwise it requests a restart and runs the new
   * page's script with the subtype briefly set to codeMouseClick, then restores it so the rest of
   * handle tests the original subtype.
   */
  private void selectPage(int page, Widget widget)
  {
    if (page != this.currentPage)
    {
      this.currentPage = page;
      GameMain.requestRestart();
      int savedSubtype = widget.subtype;
      widget.subtype = Codes.codeMouseClick;
      if (pages[this.currentPage].script != null)
      {
        pages[this.currentPage].script.handle(widget);
      }
      widget.subtype = savedSubtype;
    }
  }
  
  @Override
  public final void handle(Widget widget)
  {
    if((widget.subtype == Codes.codeSlideLeft) || (widget.subtype == Codes.codeSlideRight))
    {
      Widget.gameHandler.handle(closeCommand);
      return;
    }
    widget.translate(x, y);
    try
    {
      widget.parent = this;
      if (widget.subtype == Codes.codeAll)
      {
        width = computeAlignedWidth(widget);
        // Provisional; the codeAll block at the end replaces it with the tallest tab plus 2.
        height = 15;
      }
      else if ((widget.subtype == Codes.codePaint) || (widget.subtype == Codes.codeFullPaint))
      {
        frameArea.width = width;
        frameArea.height = (height / 2);
        // Below density 100 the background fills the upper half, otherwise the lower half,
        // matching where the tabs are aligned at the end of the codeAll block.
        if(widget.host.view.density < 100)
        {
          frameArea.top = 0;
          widget.host.view.drawWithOffset(IntegerValue.type32, frameArea);
        }
        else
        {
          frameArea.top = (height / 2);
          widget.host.view.drawWithOffset(IntegerValue.type34, frameArea);
        }
      }
      if (widget.typeId == Codes.codeMouse)
      {
        if ((widget.subtype == Codes.codeMouseDown) && (widget.payload != null) && (widget.payload.equals(Codes.codeTypeTwo)))
        {
          for (int i = 0; i < pages.length; ++i)
          {
            // Bounds are inclusive, so when two tabs share an edge pixel both match and the later
            // one is selected last.
            if ((pages[i].view.x <= widget.pointerX()) && (widget.pointerX() <= pages[i].view.getRight()))
            {
              selectPage(i, widget);
            }
          }
        }
        if (widget.subtype == Codes.codeMouseMove)
        {
          if (widget.payload instanceof ByteValue)
          {
            byte stepBits = ((ByteValue)widget.payload).value;
            // Bit 0 steps back and wins over bit 1, which steps forward. Both wrap, so with 3
            // pages, back from 0 gives 2 and forward from 2 gives 0.
            if ((stepBits & 0x01) > 0)
            {
              int v = (this.currentPage - 1);
              this.selectPage(v < 0 ? (pages.length - 1) : v, widget);
            }
            else if((stepBits & 0x02) > 0)
            {
              int v = (currentPage + 1);
              this.selectPage(v >= (pages.length) ? 0 : v, widget);
            }
          }
          GameMain.requestRestart();
        }
        // Runs after any page change above, so the newly selected page gets this message.
        if (pages[currentPage].script != null)
        {
          pages[currentPage].script.handle(widget);
        }
        pages[currentPage].view.handle(widget);
      }
      else if(widget.subtype == Codes.codePaint)
      {
        for(int i=0; i<pages.length; ++i)
        {
          if(currentPage==i)
          {
            // Only the current tab is shifted 4 pixels, down at low density and up otherwise;
            // finally restores the offset even if the view throws.
            if(widget.host.view.density < 100)
            {
              widget.translate(0, 4);
              try
              {
                pages[i].view.handle(widget);
              }
              finally
              {
                widget.translate(0, -4);
              }
            }
            else
            {
              widget.translate(0, -4);
              try
              {
                pages[i].view.handle(widget);
              }
              finally
              {
                widget.translate(0, 4);
              }
            }
          }
          else
          {
            pages[i].view.handle(widget);
          }
        }
      }
      else
      {
        // Includes codeAll, so every tab view has its size before the layout below.
        for(int i=0; i<pages.length; ++i)
        {
          pages[i].view.handle(widget);
        }
      }
      if (widget.subtype == Codes.codeAll)
      {
        height = 0;
        int totalWidth = 0;
        for (int i = 0; i < pages.length; ++i)
        {
          totalWidth += pages[i].view.width;
          if (pages[i].view.height > height)
          {
            height = pages[i].view.height;
          }
        }
        height += 2;
        // Spread the free width evenly between the page tabs
        int spaceRemaining = ((width - totalWidth) - 8);
        if (spaceRemaining < 0)
        {
          spaceRemaining = 0;
        }
        // Shadows the field x only inside this block; the finally still undoes the field offset.
        int x = 4;
        if(widget.host.view.density < 100)
        {
          for (int i = 0; i < pages.length; ++i)
          {
            pages[i].view.x = x;
            if ((pages.length - 1 - i) != 0)
            {
              int gap = (spaceRemaining / (pages.length - 1 - i));
              spaceRemaining -= gap;
              x = (x + gap) + pages[i].view.width;
            }
            pages[i].view.y = 1;
          }
        }
        else
        {
          for (int i = 0; i < pages.length; ++i)
          {
            pages[i].view.x = x;
            if ((pages.length - 1 - i) != 0)
            {
              int gap = (spaceRemaining / (pages.length - 1 - i));
              spaceRemaining -= gap;
              x = (x + gap) + pages[i].view.width;
            }
            pages[i].view.y = (height - pages[i].view.height - 1);
          }
        }
      }
    }
    finally
    {
      widget.translate(-x, -y);
    }
  }
  
  @Override
  public final void write(ObjectWriter writer) throws IOException
  {
    super.write(writer);
    writer.writeInt(pages.length);
    for (int i = 0; i < pages.length; ++i)
    {
      pages[i].view.write(writer);
      ((SwitchNode)pages[i].script).write(writer);
    }
  }
  
  @Override
  public final void read(ObjectReader reader) throws IOException
  {
    super.read(reader);
    pages = new PageEntry[reader.readInt()];
    for (int i = 0; i < (pages.length); ++i)
    {
      pages[i] = new PageEntry();
      pages[i].view = new ContentView(reader);
      pages[i].script = new SwitchNode();
      ((SwitchNode)pages[i].script).read(reader);
    }
  }
  
  @Override
  public final String toString()
  {
    return "CLASS{85}";
  }
}
