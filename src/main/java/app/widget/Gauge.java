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
private int height=0,textColor=0;

public Gauge()
{this(StandardStyle.style1);}

public Gauge(Style style)
{super(style);}

@Override
public final void handle(Widget w)
{
// Paints a filled rectangle in color 0, then a one-pixel line inside the top edge in registry
// color 52.
if(w.subtype==Codes.codePaint && w.payload instanceof ClipStack)
{
((ClipStack)w.payload).setColor(0);
((ClipStack)w.payload).drawRectangle(x,y,height,this.textColor);
((ClipStack)w.payload).setColor(((IntValue)w.host.renderer.target.getValue(52)).value);
((ClipStack)w.payload).drawLine(x+1,y+1,x+height-2,y+1);
}
// A layout pass takes the full screen width from the host and the height from registry entry 53.
if(w.subtype==Codes.codeAll)
{
if(w.host!=null)
{
// Despite its name this field holds the bar height, which getHeight returns.
this.textColor=((IntValue)w.host.renderer.target.getValue(53)).value;
height=w.host.screenWidth;
}
else
ErrorReporter.reportMessage(this,"xcP.cEB==null");
}
super.handle(w);
}

@Override
public final int getWidth()
{return height;}

@Override
public final int getHeight()
{return textColor;}

@Override
public final String toString()
{return "CLASS{48}";}
}
