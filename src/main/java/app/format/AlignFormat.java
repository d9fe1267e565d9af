/*
 * Overrides the alignment of a wrapped style. Resolving first resolves the wrapped style against
 * the provider, then copies that result and replaces only its align byte. Saving writes the
 * wrapped style through WrapperFormat and then one alignment byte, and loading reads them back in
 * the same order.
 */
package app.format;

import app.format.FormatProvider;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import java.io.IOException;

public final class AlignFormat extends WrapperFormat
{
	private byte alignment;
	public AlignFormat()
	{
		this.wrapped = StandardStyle.style1;
		this.alignment = 2;
	}
	protected AlignFormat(byte val){}
	public AlignFormat(final byte align, final Style wrapped)
	{
		this.wrapped = wrapped;
		this.alignment = align;
	}
	@Override
	public final SimpleFormat resolve(final FormatProvider styleTarget)
	{
		// A fresh copy is needed because SimpleFormat.resolve returns itself, so setting align
		// directly would change the wrapped style's own format.
		final SimpleFormat result = new SimpleFormat(this.wrapped.resolve(styleTarget));
		result.align = this.alignment;
		return result;
	}
	@Override
	public final Style copy()
	{
		return new AlignFormat(this.alignment, this.wrapped.copy());
	}
	//--Save/Load----------------------------------------------------------
	@Override
	public final void writeBody(ObjectWriter ow) throws IOException
	{
		super.writeBody(ow);
		// The alignment byte must come after the wrapped style so that readFields finds it at the
		// same position.
		ow.writeByte(this.alignment);
	}
	@Override
	public final void readFields(ObjectReader ior) throws IOException
	{
		super.readFields(ior);
		this.alignment = ior.readByte();
	}
	//--Common Object methods----------------------------------------------
	@Override
	public final boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null) {return false;} else if (this.getClass() != other.getClass()) {return false;}
		final AlignFormat af = (AlignFormat)other;
		isEqual = this.alignment == af.alignment;
		if (isEqual){isEqual = super.equals(other);}
		return isEqual;
	}
	@Override
	public final int hashCode()
	{
		return this.alignment & this.wrapped.hashCode();
	}
	@Override
	public final String toString()
	{
		return "F_ChangeAlign[iAlign=" + this.alignment + " super=" + super.toString() + "]";
	}
}
