package app.widget;

import app.data.ClipStack;
import app.data.Persistable;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;

import java.io.IOException;

public final class TimerLabel extends Element implements Persistable, Handler2

// Таймер, рисуется в виде - часы:минуты:секунды.
{
/**
 * startTime is taken at construction; the time shown (savedTime plus the time since) is persisted.
 */
private long savedTime,startTime=System.currentTimeMillis();

public TimerLabel()
{this(StandardStyle.style1);}

public TimerLabel(Style style)
{super(style);}

@Override
public final void handle(Widget w)
{
super.handle(w);
if(w.subtype==Codes.codePaint)
if(w.payload instanceof ClipStack)
{
ClipStack clip=(ClipStack)w.payload;
clip.useStyle(context);
// Сохранённое время плюс время, прошедшее с создания, в секундах.
long time=shownTime()/1000;
// Hours wrap at 24, so the display always stays within 00:00:00 to 23:59:59.
long mins=(time/60)%60,secs=time%60,hours=(time/60/60)%24;
String text="";
if(hours<10) text+="0";
text+=Long.toString(hours)+":";
if(mins<10) text+="0";
text+=Long.toString(mins)+":";
if(secs<10) text+="0";
text+=Long.toString(secs);
clip.drawText(text,x,y);
}
}

// The saved time plus the time since construction, in milliseconds.
private long shownTime()
{return (savedTime-startTime)+System.currentTimeMillis();}

@Override
public final void write(ObjectWriter out)
throws IOException
{
out.writeLong(shownTime());
}

@Override
public final void read(ObjectReader in)
throws IOException
{
savedTime=in.readLong();
}

@Override
public final int getWidth()
{return ClipStack.textWidth(context,"99:99:99");}

@Override
public final int getHeight()
{return ClipStack.textHeight(context);}

@Override
public final String toString()
{return "CLASS{71}";}
}
