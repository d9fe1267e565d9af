/*
 * Sends widgets over its channel, and wraps each incoming message body in a new Widget for the
 * handler given at construction.
 */
package messages;

import app.channel.MessageAdapter;
import app.data.Widget;
import app.io.stream.ObjectReader;

import java.io.IOException;

/**
 * Читает сообщения из потока и передаёт их обработчику.
 */
public final class Receiver extends MessageAdapter
{
	public Receiver (Handler2 listener)
	{
		this.listener = listener;
	}

	public final void send (Widget msg) throws IOException
	{
		channel.send(this, msg);
	}

	@Override
	protected final void dispatch (byte[] head, ObjectReader body) throws IOException
	{
		// The header bytes are ignored; only the body reaches the handler.
		listener.handle(new Widget(body));
	}
	
	@Override
	public final String toString ()
	{
		return "CLASS{37}";
	}
	
	/**
	 * Обработчик собщений.
	 */
	private Handler2 listener;
}
