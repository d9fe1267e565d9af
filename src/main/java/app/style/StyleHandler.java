package app.style;

import app.messages.MessageHandler;

/**
 * Base for handlers that carry a fixed integer id given at construction.
 */
public abstract class StyleHandler implements MessageHandler
{
	public final int handlerId;

	public StyleHandler(final int handlerId)
	{
		this.handlerId = handlerId;
	}
}
