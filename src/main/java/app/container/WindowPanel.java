/*
 * Framed window that draws a frame image and shows a ContentView inside a ScrollPane, with its own
 * ActionHistory for undo and redo. Value messages set the content either from a Document or from
 * an address string; an address starting with '^' is sent as an add-dialog command instead of
 * being loaded. Other messages are translated into the window, and the pane's margin and offset
 * come from enabled primary and secondary TripleLayouts. On layout the pane is sized inside the
 * frame padding. write and read mirror each other: base fields, optional frame style, primary and
 * secondary items, then an optional model.
 */
package app.container;

import app.util.ErrorReporter;
import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.StringValue;
import app.format.LinkTextFormat;
import app.format.StandardStyle;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.layout.Margins;
import messages.Codes;
import app.ui.Element;
import app.ui.canvas.ContentView;
import app.ui.canvas.Document;
import app.ui.canvas.ScrollPane;
import app.ui.pager.TripleLayout;
import app.ui.undo.ActionHistory;
import values.RectValue;
import values.Value;

import java.io.IOException;

public final class WindowPanel extends AlignedItem implements Persistable

// Окно или иначе - обрамление, рамочка со стилями.
{
private final ScrollPane layout=new ScrollPane();
private ContentView model;
private final ActionHistory history=new ActionHistory();
/**
 * read fills this existing object in place rather than creating a new one, so it has to be
 * non-null whenever a stream carries a frame.
 */
public Margins frameStyle=new Margins(new RectValue("!Style/Window.png",5397095,2,2,2,2));
private Element primaryItem,secondaryItem;

public WindowPanel()
{width=height=100;}

public WindowPanel(Document page)
{this(); setData(page);}

public WindowPanel(String address)
{this();loadContent(address);}

/**
 * Replacing the model also retargets the scroll pane, so the two always point at the same content.
 */
private void setModel(ContentView newModel)
/**
 * Установка нового документа в окно.
*/
{model=newModel;layout.setTarget(model);}

public final void setData(Document data)
/** 
 * Установка данных для страницы.
*/
{final ContentView m=new ContentView();m.setContent(data);this.setModel(m);}

private void loadContent(String address)
/**
 * Загрузка контента по адресу; адрес, начинающийся с '^', отправляется как команда.
*/
{
ContentView m=new ContentView(StandardStyle.style1);
// The address must be non-empty, because its first character is read unconditionally.
char first=address.charAt(0);
if(first=='^')
Widget.gameHandler.handle(new Widget(Codes.codeThis,Codes.codeAddDialog,new StringValue(address.substring(1))));
else
{m.setSource(address);this.setModel(m);}
}

@Override
public final void handle(Widget w)
{
super.handle(w);
if((w.typeId==nameCode || w.typeId==Codes.codeThis) && w.subtype==Codes.codeValue)
if(w.payload instanceof StringValue)
loadContent(((StringValue)w.payload).value);
else if(w.payload instanceof Document)
setData((Document)w.payload);
else
throw new RuntimeException("window.value(Не верный тип данных);");
else
{
// Non-value messages are routed with this window's undo history and this window as the parent.
w.history=history;
w.parent=this;
if(w.subtype==Codes.codeHistory0)
history.undo();
else
{
if(w.subtype==Codes.codeHistory1)
history.redo();
else
{
Element pri=this.getPrimaryItem();
// The primary layout's height sets the pane margin and the secondary's sets the offset; a disabled
// layout or any other element gives 0.
if(pri instanceof TripleLayout && ((TripleLayout)pri).enabled)
layout.setMargin(((TripleLayout)pri).getHeight());
else layout.setMargin(0);
Element sec=this.getSecondaryItem();
if(sec instanceof TripleLayout && ((TripleLayout)sec).enabled)
layout.setOffset(((TripleLayout)sec).getHeight());
else
layout.setOffset(0);
// layout is final and always set, so only a missing model skips this block.
if(layout!=null && model!=null)
{
w.translate(x,y);
int padLeft=0,padRight=0,padTop=0,padBottom=0;
try
{
if(w.subtype==Codes.codeAll)
{
if(w.host!=null)
{
// Example: a 100x100 window with padding 2 on each side lays out its content in 96x96.
width=computeAlignedWidth(w);height=computeAlignedHeight(w);
if(frameStyle!=null)
{padLeft=frameStyle.paddingLeft;padRight=frameStyle.paddingRight;padTop=frameStyle.paddingTop;padBottom=frameStyle.paddingBottom;}
// The inner area is the window size minus padding; restore puts the previous screen size
// back afterwards.
Runnable restore=w.setScreenSize(width-padLeft-padRight,this.height-padTop-padBottom);
try{layout.x=padLeft;layout.y=padTop;layout.handle(w);}finally{restore.run();}
}
else
ErrorReporter.reportMessage(this,"cEB==null");
}
else
{
// The frame image is drawn before layout.handle, so the content paints over it.
if(w.subtype==Codes.codePaint || w.subtype==Codes.codeFullPaint)
{
if(frameStyle!=null)
if(frameStyle.image!=null)
w.host.renderer.drawAt(frameStyle.image,this);
}
else if(w.subtype==Codes.codeMouseOn) LinkTextFormat.currentLink=null;
else if(w.subtype==Codes.codeSetDir && w.payload instanceof StringValue) loadContent(((StringValue)w.payload).value);
// Runs for every subtype except layout, including right after a setDir message loads new content.
layout.handle(w);
}}
catch(Exception e)
{ErrorReporter.reportWithMessage(this,e,"Сообщение:"+w);}
finally
{w.translate(-x,-y);}
}}
}}}

@Override
public final void write(ObjectWriter out)
throws IOException
{
super.write(out);
if(frameStyle!=null)
{
out.writeBoolean(true);
ObjectCodec.write(out,frameStyle.image);
out.writeInt(frameStyle.paddingLeft);
out.writeInt(frameStyle.paddingRight);
out.writeInt(frameStyle.paddingTop);
out.writeInt(frameStyle.paddingBottom);
}
else
out.writeBoolean(false);
// The stored fields are written, not the views returned by the getters, which may come from the
// model.
ObjectCodec.write(out,primaryItem);
ObjectCodec.write(out,secondaryItem);
if(model==null)
out.writeBoolean(false);
else
{out.writeBoolean(true);model.write(out);}}

@Override
public final void read(ObjectReader in)
throws IOException
{
super.read(in);
if(in.readBoolean())
{
frameStyle.image=(Value)ObjectCodec.read(in);
frameStyle.paddingLeft=in.readInt();
frameStyle.paddingRight=in.readInt();
frameStyle.paddingTop=in.readInt();
frameStyle.paddingBottom=in.readInt();
}
primaryItem=(Element)ObjectCodec.read(in);
secondaryItem=(Element)ObjectCodec.read(in);
if(in.readBoolean())
{
final ContentView m=new ContentView();m.read(in);this.setModel(m);
}}

@Override
public final Element getSecondaryItem()
{
// The model's first view is preferred here, falling back to the stored secondary item;
// getPrimaryItem uses the model's second view in the same way.
Element vRes=model!=null?model.getFirstView():null;
if(vRes==null) vRes=secondaryItem;
return vRes;
}

@Override
public final Element getPrimaryItem()
{
Element vRes=model!=null?model.getSecondView():null;
if(vRes==null) vRes=primaryItem;
return vRes;
}

@Override
public final int getTargetId()
{
// Result is the empty code when there is no model and the name code is empty.
int vRes=Codes.codeEmpty;
if(model!=null) vRes=model.getLayer();
// A non-empty name code overrides the model layer.
if(nameCode!=Codes.codeEmpty) vRes=nameCode;
return vRes;
}

@Override
public final String toString()
{return "CLASS{21}";}
}
