package app.channel;

import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;

import java.io.IOException;

/**
 *
 * Адаптер для чтения и записи данных
 */

public interface ChannelAdapter {

	public byte getIndex();

	/**
	 * The channel passes the adapter's position in its array, which becomes the message type byte
	 * on the wire.
	 */
	public void attach(Channel ch, byte index);

	// Чтение сетевых данных.
	// Возвращает true, если есть дополнительные данные для чтения
	public boolean readFrom(CompactDataInput di) throws IOException;

	// Попытка отсылки сетевых данных
	// Возвращает true, если возможна отправка еще сообщений
	public boolean writeTo(ByteWriter out);
}
