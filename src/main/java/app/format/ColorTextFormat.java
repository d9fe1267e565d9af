/*
 * Overrides the text color of a wrapped style. Resolve copies the wrapped style's resolved
 * SimpleFormat and sets only textColor, leaving size, alignment and the other fields as they were
 * resolved. Saving writes the wrapped style first and then the color as an int, and readFields
 * reads them back in that order.
 */
package app.format;

import app.format.FormatProvider;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class ColorTextFormat extends WrapperFormat
{
	private int color;

	protected ColorTextFormat()
	{

	}
	public ColorTextFormat(final int color, final Style wrapped)
	{
		this.wrapped = wrapped;
		this.color = color;
	}
	@Override
	public final SimpleFormat resolve(final FormatProvider styleTarget)
	{
		// The resolved format is copied because a SimpleFormat resolves to itself and would
		// otherwise be changed in place.
		final SimpleFormat result = new SimpleFormat(this.wrapped.resolve(styleTarget));
		result.textColor = this.color;
		return result;
	}
	@Override
	public final Style copy()
	{
		return new ColorTextFormat(this.color, this.wrapped.copy());
	}
	//--Save/Load----------------------------------------------------------
	@Override
	public final void writeBody(ObjectWriter ow) throws IOException
	{
		super.writeBody(ow);
		ow.writeInt(this.color);
	}
	@Override
	public final void readFields(ObjectReader ior) throws IOException
	{
		super.readFields(ior);
		this.color = ior.readInt();
	}
	//--Common Object methods----------------------------------------------
	@Override
	public final boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null) {return false;} else if (this.getClass() != other.getClass()) {return false;}
		final ColorTextFormat cf = (ColorTextFormat)other;
		// The colors are compared first, and the wrapped style is compared only when the colors
		// match.
		isEqual = this.color == cf.color;
		if (isEqual){isEqual = super.equals(other);}
		return isEqual;
	}
	@Override
	public final int hashCode()
	{
		return this.color ^ this.wrapped.hashCode();
	}
	@Override
	public final String toString()
	{
		return "F_ChangeColorText[iColor=" + this.color + " super=" + super.toString() + "]";
	}
}
