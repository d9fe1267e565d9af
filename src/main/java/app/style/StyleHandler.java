/*
 * Base for style handlers; it keeps the id given at construction.
 */
package app.style;

import messages.Handler2;

public abstract class StyleHandler implements Handler2
{
	public final int handlerId;

	public StyleHandler(final int handlerId)
	{
		this.handlerId = handlerId;
	}
}
