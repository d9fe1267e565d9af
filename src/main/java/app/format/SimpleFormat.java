/*
 * A fully resolved format holding the concrete text attributes: bold, italic, underline and
 * paragraph flags, size, alignment, text and background colors, and top and bottom values. It ends
 * the resolve chain by returning itself, so wrappers copy it before changing a field. It carries
 * no link and does nothing when applied to a widget. Saving packs the four flags, the size and the
 * alignment into one byte, then writes both colors as ints and top and bottom as bytes; readFields
 * reads them back in the same order.
 */
package app.format;

import app.data.Widget;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import app.format.FormatProvider;

import java.io.IOException;

public final class SimpleFormat extends Style
{
	/**
	 * Field initialisers run before each constructor body, so a constructor that leaves a field
	 * untouched gets these values: background 1, top 1, bottom 0.
	 */
	public int backgroundColor = 1;
	public byte align;
	public byte bold = 0x0;
	public byte italic = 0x0;
	public byte underline = 0x0;
	private byte paragraph = 0x0;
	public byte size;
	public byte top = 0x1;
	public byte bottom = 0;
	public int textColor;

	public SimpleFormat()
	{
		this.bold = 0;
		this.italic = 0;
		this.underline = 1;
		this.paragraph = 0;
		this.textColor = 0xFFFFFF;
		this.backgroundColor = 0x999966;
		this.align = 0;
		this.size = 0;
	}
	/**
	 * The argument is not used. The result has size 3, black text, no flags, and the initialiser
	 * values for background, top and bottom.
	 */
	public SimpleFormat(byte val)
	{
		this.align = 0x0;
		this.size = 3;
		this.textColor = 0x0;
		this.underline = this.italic = this.bold = 0x0;
	}
	/**
	 * The background keeps its initialiser value 1 because this constructor does not set it.
	 */
	public SimpleFormat(final byte align, final byte top, final byte bottom)
	{
		this.bold = 0;
		this.italic = 0;
		this.underline = 0;
		this.paragraph = 0x0;
		this.textColor = 0xFFFFFF;
		this.align = align;
		this.size = 0;
		this.top = top;
		this.bottom = bottom;
	}
	public SimpleFormat(final SimpleFormat src)
	{
		this.bold = src.bold;
		this.italic = src.italic;
		this.underline = src.underline;
		this.paragraph = src.paragraph;
		this.textColor = src.textColor;
		this.backgroundColor = src.backgroundColor;
		this.align = src.align;
		this.size = src.size;
		this.top = src.top;
		this.bottom = src.bottom;
	}
	public SimpleFormat(final boolean isBold, final boolean isUnderline, final int color, final byte align, final byte size)
	{
		this.bold = isBold ? (byte)1 : (byte)0;
		this.italic = (byte)0;
		this.underline = isUnderline ? (byte)1 : (byte)0;
		this.paragraph = (byte)0;
		this.textColor = color;
		this.align = align;
		this.size = size;
	}
	private SimpleFormat(final boolean isBold, final boolean isItalic, final boolean isUnderline, final boolean isParagraph
	                   , final int textColor, final int backgroundColor, final byte align, final byte size, final byte top
	                   , final byte bottom)
	{
		this.bold = isBold ? (byte)1 : (byte)0;
		this.italic = isItalic ? (byte)1 : (byte)0;
		this.underline = isUnderline ? (byte)1 : (byte)0;
		this.paragraph = isParagraph ? (byte)1 : (byte)0;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.align = align;
		this.size = size;
		this.top = top;
		this.bottom = bottom;
	}
	@Override
	public final SimpleFormat resolve(final FormatProvider styleTarget)
	{
		return this;
	}
	@Override
	public final Style copy()
	{
		// Goes through the private constructor that sets every field, turning each flag byte into
		// a boolean, so any nonzero flag becomes 1 in the copy.
		return new SimpleFormat(this.bold != 0, this.italic != 0, this.underline != 0, this.paragraph != 0, this.textColor, this.backgroundColor, this.align, this.size, this.top, this.bottom);
	}
	@Override
	public final void applyTo(Widget widget)
	{
	}
	@Override
	public final boolean hasLink(boolean includeCurrent)
	{
		return false;
	}
	@Override
	public final LinkTextFormat findLink(FormatProvider styleTarget)
	{
		return null;
	}
	@Override
	public final void writeBody(ObjectWriter ow) throws IOException
	{
		// flags in bits 0-3, size in bits 4-5, alignment in bits 6-7
		byte flags = 0;
		// Example: bold and underline with size 2 and align 1 give 1|4 = 5, then 5 | 2<<4 | 1<<6 =
		// 5 + 32 + 64 = 101.
		if (this.bold > 0) {flags = 1;}
		if (this.italic > 0) {flags |= 2;}
		if (this.underline > 0) {flags |= 4;}
		if (this.paragraph > 0) {flags |= 8;}
		flags |= this.size << 4 | this.align << 6;
		ow.writeByte(flags);
		ow.writeInt(this.textColor);
		ow.writeInt(this.backgroundColor);
		ow.writeByte(this.top);
		ow.writeByte(this.bottom);
	}
	@Override
	public final void readFields(ObjectReader ior) throws IOException
	{
		final byte flags = ior.readByte();
		// Any set flag bit reads back as 1, so a flag stored as any nonzero value comes back as 1.
		if ((flags & 0x1) > 0) {this.bold = 1;} else {this.bold = 0;}
		if ((flags & 0x2) > 0) {this.italic = 1;} else {this.italic = 0;}
		if ((flags & 0x4) > 0) {this.underline = 1;} else {this.underline = 0;}
		if ((flags & 0x8) > 0) {this.paragraph = 1;} else {this.paragraph = 0;}
		// The masks keep two bits each, so size and alignment survive a save and load only when
		// they are in the range 0 to 3.
		this.size = (byte)(flags >>> 4 & 0x3);
		this.align = (byte)(flags >>> 6 & 0x3);
		this.textColor = ior.readInt();
		this.backgroundColor = ior.readInt();
		this.top = ior.readByte();
		this.bottom = ior.readByte();
	}
	@Override
	public final boolean isCurrentLink()
	{
		return false;
	}
	@Override
	public final boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null){isEqual = false;}
		else if (this.getClass() != other.getClass()){isEqual = false;}
		else
			{
			final SimpleFormat sf = (SimpleFormat)other;
			// Every field is compared, including top, bottom and paragraph, and the first
			// difference ends the comparison.
			if (this.size != sf.size){isEqual = false;}
			else if (this.textColor != sf.textColor){isEqual = false;}
			else if (this.backgroundColor != sf.backgroundColor){isEqual = false;}
			else if (this.align != sf.align){isEqual = false;}
			else if (this.bold != sf.bold){isEqual = false;}
			else if (this.italic != sf.italic){isEqual = false;}
			else if (this.underline != sf.underline){isEqual = false;}
			else if (this.paragraph != sf.paragraph){isEqual = false;}
			else if (this.top != sf.top){isEqual = false;}
			else {isEqual = this.bottom == sf.bottom;}
			}
		return isEqual;
	}
	@Override
	public final int hashCode()
	{
		int flags = 0;
		if (this.bold > 0) {flags = 1;}
		if (this.italic > 0) {flags |= 2;}
		if (this.underline > 0) {flags |= 4;}
		if (this.paragraph > 0) {flags |= 8;}
		// The flags sit in the low four bits, size from bit 4, alignment from bit 7, bottom from
		// bit 16 and top from bit 24; both colors are then XORed in.
		flags ^= this.top << 24 | this.bottom << 16 | this.align << 7 | this.size << 4;
		return this.textColor ^ this.backgroundColor ^ flags;
	}
	@Override
	public final String toString()
	{
		String s = "F_Simple[";
		if (this.bold != 0) {s += "B";}
		if (this.italic != 0) {s += "I";}
		if (this.underline != 0) {s += "U";}
		if (this.paragraph != 0) {s += "P";}
		s += " Size=" + this.size;
		s += " ColorText=" + this.textColor;
		s += " ColorBackground=" + this.backgroundColor;
		s += " Align=" + this.align;
		s += " Top=" + this.top;
		s += " Bottom=" + this.bottom;
		s += "]";
		return s;
	}
}
