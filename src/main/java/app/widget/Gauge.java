/*
 * Bar as wide as the screen: on a layout message it records the screen width and takes its height
 * from renderer target value 53. On paint it draws a rectangle in color 0 and a line one pixel
 * inside its top edge, colored from target value 52. getWidth and getHeight return these recorded
 * sizes, which are 0 until the first layout.
 */
package app.widget;

import app.util.ErrorReporter;
import app.data.ClipStack;
import app.data.Widget;
import values.IntValue;
import app.format.StandardStyle;
import app.format.Style;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;

public final class Gauge extends Element implements Handler2

// Полоса на всю ширину экрана с линией по верхнему краю.
{
private int barWidth=0,barHeight=0;

public Gauge()
{this(StandardStyle.style1);}

public Gauge(Style style)
{super(style);}

@Override
public final void handle(Widget w)
{
// Nothing is drawn unless the paint payload is a ClipStack.
if(w.subtype==Codes.codePaint && w.payload instanceof ClipStack)
{
((ClipStack)w.payload).setColor(0);
((ClipStack)w.payload).drawRectangle(x,y,barWidth,this.barHeight);
((ClipStack)w.payload).setColor(((IntValue)w.host.renderer.target.getValue(52)).value);
((ClipStack)w.payload).drawLine(x+1,y+1,x+barWidth-2,y+1);
}
if(w.subtype==Codes.codeAll)
{
if(w.host!=null)
{
this.barHeight=((IntValue)w.host.renderer.target.getValue(53)).value;
barWidth=w.host.screenWidth;
}
else
ErrorReporter.reportMessage(this,"xcP.cEB==null");
}
super.handle(w);
}

@Override
public final int getWidth()
{return barWidth;}

@Override
public final int getHeight()
{return barHeight;}

@Override
public final String toString()
{return "CLASS{48}";}
}
