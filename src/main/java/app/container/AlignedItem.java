/*
 * Holds a container's alignment state: style flags parsed from a two-letter align message, an
 * alignment byte from lose-focus messages, and an icon index. handle sets the host renderer's
 * icon, passes the message to ContainerBase, and then acts only on messages addressed to this
 * element's name code or to the this-code. write and read must stay in step: from stream version
 * 24 the flags, the alignment and an icon-present bit share one byte, with the icon index after
 * it, while older streams carry an int followed by a byte. Subclasses supply the primary and
 * secondary elements.
 */
package app.container;

import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.StringValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import app.ui.Element;

import java.io.IOException;

public abstract class AlignedItem extends ContainerBase

// Выравненный вправо/влево/по центру внутренний элемент.
{
/**
 * alignment is clamped to 0..2 when it comes from a message; the low two bits of styleFlags hold
 * the horizontal choice and bits 2-3 the vertical one.
 */
public byte alignment=2,styleFlags=0;
public int iconIndex=0;

public abstract Element getPrimaryItem();

public abstract Element getSecondaryItem();

@Override
public void handle(Widget w)
{
if(w.host!=null)
w.host.renderer.setIcon(GameMain.instance.iconStore.getIcon(iconIndex),iconIndex);
super.handle(w);
if(w.typeId==nameCode || w.typeId==Codes.codeThis)
{
if(w.subtype==Codes.codeAlign)
{
if(w.payload instanceof StringValue)
{
String description=((StringValue)w.payload).value;
// Flags are cleared first, so a new description replaces the old bits instead of merging with
// them; for example "RB" gives 2 and then 2|8=10, and "LT" gives 1|4=5.
styleFlags=0;
GameMain.relayoutReason=18;
// 'L' gives 1, 'C' 3, 'R' 2 (DialogStack.layout's horizontal bits).
switch(description.charAt(0))
{
case 'L':
case 'l':
styleFlags|=1;
break;
case 'C':
case 'c':
styleFlags|=3;
break;
case 'R':
case 'r':
styleFlags|=2;
}
// Reads a second character, so a description shorter than two chars throws. 'T' gives 4; 'B'
// and 'C' reach bit 8 below (8 and 12).
switch(description.charAt(1))
{
case 'B':
case 'b':
break;
case 'T':
case 't':
styleFlags|=4;
return;
case 'C':
case 'c':
styleFlags|=0xc;
break;
default:
return;
}
styleFlags|=8;
}}
else
if(w.subtype==Codes.codeLoseFocus)
if(w.payload instanceof ByteValue)
{
this.alignment=((ByteValue)w.payload).value;
// Out-of-range values are clamped, so 5 becomes 2 and -1 becomes 0.
if(this.alignment<0) this.alignment=0;
if(this.alignment>2) this.alignment=2;
}}}

@Override
public void write(ObjectWriter out)
throws IOException
{
super.write(out);
if(out.version>=24)
// младшие 4 бита - флаги, биты 4-5 - выравнивание, бит 6 - далее индекс иконки.
{
if(this.iconIndex!=0)
{
// Example: styleFlags 10, alignment 1 and icon 7 give 10|16|64=90, then the int 7.
out.writeByte(this.styleFlags|(this.alignment<<4)|(1<<6));
out.writeInt(this.iconIndex);
}
else
out.writeByte(this.styleFlags|(this.alignment<<4));
}
else
{out.writeInt(this.styleFlags);out.writeByte(this.alignment);}
}

@Override
public void read(ObjectReader in)
throws IOException
{
super.read(in);
if(in.version>=24)
{
int flags=in.readByte();
styleFlags=(byte)(flags&15);
alignment=(byte)((flags>>4)&3);
// When the icon bit is clear, iconIndex keeps whatever value it already had.
if((flags>>6)>0)
iconIndex=in.readInt();
}
else
{styleFlags=(byte)in.readInt();alignment=in.readByte();}
}
}
