/*
 * Marks wrapped text as a link to a target string. Resolving ignores the wrapped style and yields
 * the shared link style, or the active-link style when the static currentLink matches this link
 * ignoring case. applyTo counts a click on GameMain and hands the parent a new codeSetDir Widget
 * carrying the link text. findLink stops the search here, and saving appends the link string after
 * the wrapped style.
 */
package app.format;

import app.data.value.StringValue;
import app.data.Widget;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import app.main.GameMain;

import messages.Codes;

import app.format.FormatProvider;

import java.io.IOException;

public class LinkTextFormat extends WrapperFormat
{
	/**
	 * Every link format shares this value, and resolve, isCurrentLink, equals and hashCode all
	 * read it, so changing it changes how every link resolves.
	 */
	public static String currentLink = null;
	public String link = null;

	protected LinkTextFormat()
	{

	}
	public LinkTextFormat(final Style wrapped, final String link)
	{
		this.wrapped = wrapped;
		this.link = link;
	}
	@Override
	public final SimpleFormat resolve(final FormatProvider styleTarget)
	{
		final SimpleFormat result = StandardStyle.link.resolve(styleTarget);
		// Example: link "Home" with currentLink "home" resolves to activeLink, while a null
		// currentLink always gives the plain link style.
		if (currentLink == null || !currentLink.equalsIgnoreCase(this.link)){return result;}
		return StandardStyle.activeLink.resolve(styleTarget);
	}
	@Override
	public Style copy()
	{
		return new LinkTextFormat(this.wrapped.copy(), this.link);
	}
	@Override
	public void applyTo(Widget widget)
	{
		GameMain.instance.linkClicks++;
		widget.parent.handle(new Widget(widget, Codes.codeThis, Codes.codeSetDir, new StringValue(this.link)));
	}
	@Override
	public final boolean hasLink(boolean includeCurrent)
	{
		// When includeCurrent is false, the link that is currently active does not count, so only
		// other links are reported.
		return this.link != null && (includeCurrent || !this.isCurrentLink());
	}
	@Override
	public final LinkTextFormat findLink(FormatProvider styleTarget)
	{
		// Ends the link search at this format, so an outer link shadows any link further inside
		// it.
		return this;
	}
	@Override
	public void writeBody(ObjectWriter ow) throws IOException
	{
		super.writeBody(ow);
		ow.writeString(this.link);
	}
	@Override
	public void readFields(ObjectReader ior) throws IOException
	{
		super.readFields(ior);
		this.link = ior.readString();
	}
	@Override
	public final boolean isCurrentLink()
	{
		return this.link != null && currentLink != null && this.link.equalsIgnoreCase(currentLink);
	}
	@Override
	public boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null){isEqual = false;}
		else if (this.getClass() != other.getClass()){isEqual = false;}
		else
			{
			final LinkTextFormat flt = (LinkTextFormat)other;
			isEqual = this.link == null ? flt.link == null : this.link.equals(flt.link);
			if (isEqual){isEqual = currentLink == null ? currentLink == null : currentLink.equals(currentLink);}
			}
		return isEqual;
	}
	@Override
	public int hashCode()
	{
		int hash = 0;
		if (this.link != null){hash ^= this.link.hashCode();}
		if (currentLink != null){hash ^= currentLink.hashCode();}
		return hash;
	}
	@Override
	public String toString()
	{
		return "F_LinkText[sLink=" + this.link + " super=" + super.toString() + "]";
	}
}
