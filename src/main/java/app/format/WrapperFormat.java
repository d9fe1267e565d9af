/*
 * Base for formats that decorate another style. Linking, applying to a widget and the current-link
 * check all pass straight to the wrapped style unless a subclass overrides them. Saving writes the
 * wrapped style together with its type, so loading can rebuild the right class through
 * Style.readWithType.
 */
package app.format;

import app.data.Widget;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import app.format.FormatProvider;

import java.io.IOException;

public abstract class WrapperFormat extends Style
{
	public Style wrapped;

	@Override
	public void applyTo(Widget widget)
	{
		this.wrapped.applyTo(widget);
	}
	@Override
	public boolean hasLink(boolean includeCurrent)
	{
		return this.wrapped.hasLink(includeCurrent);
	}
	@Override
	public LinkTextFormat findLink(FormatProvider styleTarget)
	{
		return this.wrapped.findLink(styleTarget);
	}
	//--Save/Load----------------------------------------------------------
	@Override
	public void writeBody(ObjectWriter ow) throws IOException
	{
		// Subclasses here write their own fields after this call and read them after readFields,
		// so the two orders have to match.
		this.wrapped.writeWithType(ow);
	}
	@Override
	public void readFields(ObjectReader ior) throws IOException
	{
		this.wrapped = Style.readWithType(ior);
	}
	@Override
	public boolean isCurrentLink()
	{
		return this.wrapped.isCurrentLink();
	}
	//--Common Object methods----------------------------------------------
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null){isEqual = false;}
		else if (this.getClass() != other.getClass()){isEqual = false;}
		else
			{
			final WrapperFormat flt = (WrapperFormat)other;
			// Two null wrapped styles count as equal because the identity test comes first.
			isEqual = this.wrapped == flt.wrapped ? true : (this.wrapped != null && this.wrapped.equals(flt.wrapped));
			}
		return isEqual;
	}
	@Override
	public int hashCode()
	{
		return this.wrapped != null ? this.wrapped.hashCode() : 0xFFFFFF;
	}
	@Override
	public String toString()
	{
		return "FA_MainChange[fc=" + this.wrapped + "]";
	}
}
