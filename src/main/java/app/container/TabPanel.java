/*
 * Tab panel built from a RichTextBox tab bar wrapped in a ScrollPane, plus a vector of persisted
 * tab values that shares indexes with the selected tab. handle translates the widget into panel
 * coordinates, uses the active icon state on paint, sizes the bar to half the screen on layout
 * unless fixedWidth is set, and routes the message through handleTabInput. On a click it also
 * posts the close command when the selected item is not a Panel. dispatchEvent is the non-mouse
 * path, using the normal icon state and the full screen width. write and read must mirror each
 * other: aligned base, tab bar, selected index, visible count, then the counted tab values.
 */
package app.container;

import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.IntValue;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Codes;
import app.script.Command;
import app.script.Handler2;
import app.script.SwitchNode;
import app.ui.AlignedView;
import app.ui.Element;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.ScrollPane;
import app.ui.pager.TripleLayout;
import app.map.Button;
import app.map.Panel;
import app.queue.ClipList;
import values.IntegerValue;
import values.Value;
import app.view.GameView;

import java.io.IOException;
import java.util.Vector;

public final class TabPanel extends AlignedItem

// Панель с кнопками-закладками.
{
private int selectedIndex=0,visibleCount=3,tabWidth;
/**
 * One static close command is shared by every panel, and each of the three TripleLayouts below
 * wraps a Button for it in the left, middle or right slot.
 */
private static Command closeCommand=new Command('g',Codes.codeThis,Codes.codeClose,null);
private static Handler2 closeAction=SwitchNode.of(closeCommand);
private ClipList tabItems=new ClipList();
private final RichTextBox tabBar=new RichTextBox();
private final ScrollPane tabLayout=new ScrollPane(tabBar);
private final Vector tabs=new Vector();
public boolean fixedWidth=false;
/**
 * The icon arrays are indexed by the state passed to setIconState, so valid values are 0 and 1.
 */
private final Value[] normalIcons=new Value[] {IntegerValue.type59, IntegerValue.type60}, activeIcons=new Value[] {IntegerValue.type61, IntegerValue.type61};
/**
 * getPrimaryItem chooses one of these three layouts from styleFlags or from the panel's position.
 */
private TripleLayout leftButton=new TripleLayout(new Button("Закрыть",closeAction),null,null), middleButton=new TripleLayout(null,new Button("Закрыть",closeAction),null), rightButton=new TripleLayout(null,null,new Button("Закрыть",closeAction));

/**
 * initTabs binds tabItems to the bar's children, and alignment 1 replaces the inherited default of
 * 2.
 */
public TabPanel()
{initTabs();alignment=1;}

private void setIconState(int state)
{
// State 0 is used by initTabs and dispatchEvent, and state 1 by handle on paint.
icon=normalIcons[state];tabBar.background=null;tabBar.overlay=activeIcons[state];
}

private void handleTabInput(Widget w)
{
// Base handling is skipped while the selected item is a Panel.
if(!(getSelectedItem() instanceof Panel))
super.handle(w);
if((w.typeId==nameCode || w.typeId==Codes.codeThis))
if(w.subtype==Codes.codeValue)
{
if(w.payload instanceof Persistable)
{
Persistable p=(Persistable)(w.payload);
// The selection moves to the last tab equal to the payload, so tabs [A,B,A] with payload A select
// index 2; if nothing matches, the selection is unchanged and the current tab is returned as the
// result.
for(int n=0;n<tabs.size();n++)
{
if(tabs.elementAt(n).equals(p))
{
if(n<0)
selectedIndex=0;
else
if(n>=tabs.size())
selectedIndex=tabs.size()-1;
else
selectedIndex=n;
}}}
w.result=tabs.elementAt(selectedIndex);
}
if(w.subtype==Codes.codeAll)
{
// The screen width is narrowed to tabWidth while the bar lays out, and the finally block restores
// the previous size even if layout throws.
Runnable restore=w.setScreenSize(tabWidth,w.host.screenHeight);
try
{
tabLayout.width=this.width=tabWidth;
tabLayout.handle(w);
this.height=7;
this.visibleCount=40;
// Height becomes the bottom (y plus height) of the last item within visibleCount, plus 6; with no
// items it stays 7.
for(int n=0;n<visibleCount;n++)
if(n<tabItems.size())
{
AlignedView item=(AlignedView)(tabItems.get(n));
int itemY=item.y;
this.height=item.height+itemY+6;
}
// Capped at half the screen height minus 10, so a 600-pixel screen limits the height to 290.
if(this.height>w.host.screenHeight/2-10) this.height=w.host.screenHeight/2-10;
tabLayout.height=this.height;
}
finally
{restore.run();}
}
else
{
if(w.subtype==Codes.codePaint) if(icon!=null) w.host.renderer.drawAt(icon,this);
tabLayout.handle(w);
if(w.subtype==Codes.codeMouseOn)
{
// A missing child index (-1) maps to 0, and the result is copied into both the bar and the panel's
// selection.
int index=tabBar.children.getIndex();
if(index==-1)index=0;
tabBar.currentIndex=index;selectedIndex=index;
}}}

private void initTabs()
{
// tabItems aliases the bar's own children list, so this must run after tabBar.read, as read does,
// for getSelectedItem to see the loaded items.
tabItems=tabBar.children;
tabItems.freeze();
tabBar.currentIndex=selectedIndex;tabBar.setMargins(2,2,3,3);
setIconState(0);
for(int n=0;n<tabItems.size();n++)
if(tabItems.get(n) instanceof RichTextBox)
((RichTextBox)(tabItems.get(n))).hasFocus=true;
}

@Override
public final void handle(Widget w)
{
// The translation is undone in finally, so an exception does not leave the widget offset.
w.parent=this;w.translate(x,y);
try
{
if(w.subtype==Codes.codePaint) setIconState(1);
if(w.subtype==Codes.codeAll)
{if(!fixedWidth) this.tabWidth=(int)(w.host.screenWidth*0.5);}
handleTabInput(w);
if(w.subtype==Codes.codeMouseClick)
if(!(getSelectedItem() instanceof Panel))
Widget.gameHandler.handle(closeCommand);
}
finally
{w.translate(-x,-y);}
if(w.subtype==Codes.codeMouseClick)
if(nameCode==Codes.encode("GT1LS"))
{
Object selected=tabs.elementAt(selectedIndex);
if(selected instanceof IntValue)
{
IntValue tabNum=(IntValue)selected;
// On the GT1LS panel a click on tab value 7 triggers a delayed reconnect off the UI thread.
if(tabNum.value==7) (new Thread(new DelayedRunner(this))).start();
}}}

@Override
public final void write(ObjectWriter out)
throws IOException
{
super.write(out);
tabBar.write(out);
out.writeInt(selectedIndex);
// Written as a byte to match the readByte in read.
out.writeByte(visibleCount);
out.writeInt(tabs.size());
for(int n=0;n<tabs.size();n++)
ObjectCodec.write(out,(Persistable)(tabs.elementAt(n)));
}

@Override
public final void read(ObjectReader in)
throws IOException
{
try
{
super.read(in);
tabBar.read(in);
initTabs();
selectedIndex=in.readInt();
visibleCount=in.readByte();
tabs.removeAllElements();
int count=in.readInt();
for(int n=0;n<count;n++)
{
Persistable inputObj=ObjectCodec.read(in);
// A null entry aborts the read, and the catch clears both the bar and the tab list before
// rethrowing, so no partly loaded tabs remain.
if(inputObj==null) throw new FormatException("vPrimitiveKey["+n+"]==null");else tabs.addElement(inputObj);
}
}
catch(IOException err)
{
tabBar.clearItems();
tabs.removeAllElements();
throw err;
}
}

public final void dispatchEvent(Widget w)
{
// The five mouse subtypes are ignored here; only other messages reach handleTabInput.
if(w.subtype!=Codes.codeMouseOn && w.subtype!=Codes.codeMouseDown && w.subtype!=Codes.codeMouseMove && w.subtype!=Codes.codeMouseUp && w.subtype!=Codes.codeMouseClick)
{
w.translate(x,y);
try
{
if(w.subtype==Codes.codePaint) setIconState(0);
if(w.subtype==Codes.codeAll) this.tabWidth=w.host.screenWidth;
handleTabInput(w);
}
finally
{w.translate(-x,-y);}
}
}

@Override
public final Element getSecondaryItem()
{
return null;
}

@Override
public final Element getPrimaryItem()
{
Element res=null;
// styleFlags%4 gives the horizontal bits. With 0, the choice comes from position: for a viewport
// width of 320 and getRight() 100, x=200 picks left (210<220), x=235 picks right (235>230), and
// x=225 picks middle.
switch(styleFlags%4)
{
case 1:res=leftButton;break;
case 3:res=middleButton;break;
case 2:res=rightButton;break;
default: res=(x+10)<GameView.viewport.width-getRight()?leftButton:x>GameView.viewport.width-getRight()+10?rightButton: middleButton;break;
}
return res;
}

// Null when the list has no item at the selected index (an empty list).
public final Element getSelectedItem()
{return selectedIndex<tabItems.size()?tabItems.get(selectedIndex):null;}

@Override
public final String toString()
{return "CLASS{13}";}
}
