/*
 * A link format whose click runs a script handler instead of sending LinkTextFormat's set-dir
 * message to the parent. It keeps the link string and wrapped style from its parent class and adds
 * a handler. On save the handler is written as a SwitchNode after the link string, and on load it
 * is rebuilt as a new SwitchNode.
 */
package app.format;

import app.data.Widget;

import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import app.script.Handler2;
import app.script.SwitchNode;

import java.io.IOException;

public final class ScriptLinkFormat extends LinkTextFormat
{
	private Handler2 handler;

	ScriptLinkFormat()
	{

	}
	public ScriptLinkFormat(final Style wrapped, final String link, final Handler2 handler)
	{
		super(wrapped, link);
		this.handler = handler;
	}
	@Override
	public final Style copy()
	{
		// Only the wrapped style is copied; the copy shares the same handler object.
		return new ScriptLinkFormat(this.wrapped.copy(), this.link, this.handler);
	}
	@Override
	public final void applyTo(Widget widget)
	{
		this.handler.handle(widget);
	}
	//--Save/Load----------------------------------------------------------
	@Override
	public final void writeBody(ObjectWriter ow) throws IOException
	{
		// The handler is written through a SwitchNode cast, so saving requires the handler to be a
		// SwitchNode; any other Handler2 makes the cast throw.
		super.writeBody(ow);
		((SwitchNode)this.handler).write(ow);
	}
	@Override
	public final void readFields(ObjectReader ior) throws IOException
	{
		super.readFields(ior);
		// Loading always builds a SwitchNode, which matches what writeBody writes.
		this.handler = new SwitchNode();
		((SwitchNode)this.handler).read(ior);
	}
	//--Common Object methods----------------------------------------------
	@Override
	public final boolean equals(Object other)
	{
		boolean isEqual = true;
		if (other == null){isEqual = false;}
		else if (this.getClass() != other.getClass()){isEqual = false;}
		else
			{
			final ScriptLinkFormat flt = (ScriptLinkFormat)other;
			isEqual = this.link == null ? flt.link == null : this.link.equals(flt.link);
			if (isEqual){isEqual = this.currentLink == null ? this.currentLink == null : this.currentLink.equals(currentLink);}
			if (isEqual){isEqual = this.handler == null ? flt.handler == null : this.handler.equals(flt.handler);}
			}
		return isEqual;
	}
	@Override
	public final int hashCode()
	{
		// Starts from LinkTextFormat's hash of the link and currentLink, then mixes in the
		// handler's hash when a handler is set.
		int hash = super.hashCode();
		if (null != this.handler){
			hash ^= this.handler.hashCode();
		}
		return hash;
	}
	@Override
	public final String toString()
	{
		return "F_LinkScript[sLink=" + this.link + " super=" + super.toString() + "]";
	}
}
