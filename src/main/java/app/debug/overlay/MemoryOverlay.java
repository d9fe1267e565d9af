/*
 * Draws a memory panel on paint messages: a background, then a bar whose filled width is the used
 * share of the JVM heap, then outlined segments scaled from the ResourceCache figures, then four
 * text lines. The lines show free heap, total heap, the change in free heap, and the cache's entry
 * and eviction counts. A codeAll message sizes the panel to four text lines and, when a host is
 * set, the host's screen width. lastFree carries the free-heap reading from one paint to the next.
 */
package app.debug.overlay;

import Mine.cache.ResourceCache;
import app.data.ClipStack;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import messages.Codes;
import messages.Handler2;
import app.debug.overlay.DebugOverlayBase;
import app.util.ErrorReporter;

public final class MemoryOverlay extends DebugOverlayBase implements Handler2
{
  private Runtime runtime;
  private int lineSpacing;
  private long lastFree;
  
  /**
   * Splits a byte count into megabytes, leftover kilobytes and leftover bytes: 3,148,800 gives kb
   * 3075 and mb 3, so "3 3 0". Negative counts truncate toward zero, so -2048 gives "0 -2 0".
   */
  private static String formatBytes(long bytes)
  {
    long kb = bytes / 1024L;
    long mb = kb / 1024L;
    return new StringBuilder().append(mb).append(" ").append(kb - (mb * 1024)).append(" ").append(bytes % 1024L).append("\u0431").toString();
  }
  

  
  @Override
  public final void handle(Widget widget)
  {
    if ((widget.subtype == Codes.codePaint) && (widget.payload instanceof ClipStack))
    {
      ClipStack clip = (ClipStack)widget.payload;
      ResourceCache cache = ResourceCache.INSTANCE;
      long freeMemory = runtime.freeMemory();
      long totalMemory = runtime.totalMemory();
      clip.setColor(16777215);
      clip.drawRectangle(x, y, width, height);
      clip.setColor(16724530);
      // Multiplying by width before dividing keeps precision in long arithmetic; a width of 300
      // with half the heap used gives 150.
      clip.drawRectangle(x, y, (int) (width * (totalMemory - freeMemory) / totalMemory), height);
      clip.setColor(0);
      clip.drawFrame(x, y, (int) (width * ResourceCache.getTotalBytes() / totalMemory), height);
      clip.drawFrame(x + (int) (width * ResourceCache.getTotalBytes() / totalMemory), y, (int) (width * cache.getUsedBytes() / totalMemory), height);
      clip.drawFrame(x + width - (int) (width * (cache.getBudget() - cache.getUsedBytes()) / totalMemory), y, (int) (width * (cache.getBudget() - cache.getUsedBytes()) / totalMemory), height);
      clip.drawText(new StringBuilder().append(formatBytes(freeMemory)).append(":free").toString(), x + 1, y, width);
      clip.drawText(new StringBuilder().append(formatBytes(totalMemory)).append(":all").toString(), x + 1, y + lineSpacing, width);
      // Positive when free heap shrank since the previous paint. On the first paint lastFree is
      // still 0, so the negated free heap is shown.
      clip.drawText(new StringBuilder().append(formatBytes(lastFree - freeMemory)).append(":changes").toString(), x + 1, y + (lineSpacing * 2), width);
      clip.drawText(cache.size() + " " + cache.getEvictions() + ":count", x + 1, y + (lineSpacing * 3), width);
      lastFree = freeMemory;
    }
    else if (widget.subtype == Codes.codeAll)
    {
      lineSpacing = ClipStack.textHeight(context);
      height = (lineSpacing * 4);
      if (widget.host != null)
      {
        width = widget.host.screenWidth;
      }
      else
      {
        ErrorReporter.reportMessage(this, "xcP.cEB==null");
      }
    }
  }
  
  @Override
  public final String toString()
  {
    return "CLASS{67}";
  }
  
  public MemoryOverlay()
  {
    this(StandardStyle.style1);
  }
  
  public MemoryOverlay(Style style)
  {
    super(style);
    runtime = Runtime.getRuntime();
  }
}
