/*
 * Text label that paints its string in its style context and caches its measured width and height,
 * keyed by Renderer.currentId(). getWidth and getHeight measure again whenever that id changes, so
 * the sizes follow the current renderer. Only the text is persisted; the sizes are recomputed on
 * demand.
 */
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
import app.graphics.Renderer;

import java.io.IOException;

public final class TextLabel extends Element implements Persistable, Handler2

// Текстовая надпись.
{
private String text;
private char textWidth='\0';
/**
 * cacheVersion starts at 0, so the first size query measures unless the current id is also 0.
 */
private byte textHeight=0,cacheVersion=0;

public TextLabel()
{this(StandardStyle.style1);}

public TextLabel(Style style)
{super(style);}

public TextLabel(String text)
{this();this.text=text;}

public TextLabel(String text,Style style)
{this(style);this.text=text;}

private void measureText()
{
this.textWidth=(char)ClipStack.textWidth(context,text);
this.textHeight=(byte)ClipStack.textHeight(context);
this.cacheVersion=Renderer.currentId();
}

@Override
public final void handle(Widget w)
{
super.handle(w);
// With null text, base handling still runs but nothing is painted.
if(text==null) return;
if(w.subtype==Codes.codePaint)
if(w.payload instanceof ClipStack)
{
ClipStack clip=((ClipStack)w.payload);
clip.useStyle(context);
clip.drawText(text,x,y);
}
}

@Override
public final void write(ObjectWriter out)
throws IOException
{
out.writeString(text);
}

@Override
public final void read(ObjectReader in)
throws IOException
{
this.text=in.readString();
}

@Override
public final int getWidth()
{
int res;

if(cacheVersion==Renderer.currentId())
res=this.textWidth;
else
{
measureText();
res=this.textWidth;
}
return res;
}

@Override
public final int getHeight()
{
int res;

if(cacheVersion==Renderer.currentId())
res=this.textHeight;
else
{
measureText();
res=this.textHeight;
}
return res;
}

public final String getText()
{return this.text;}

@Override
public final String toString()
{return "CLASS{54t}"+text;}
}
