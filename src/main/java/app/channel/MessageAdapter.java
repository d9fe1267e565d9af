/*
 * Reassembles one length-prefixed message at a time from a Channel stream, possibly across several
 * calls, and hands the finished bytes to the subclass's dispatch. From protocol version 17 the
 * first message byte is a compression flag; when it is set, the rest is decompressed before the
 * tables are read. A null buffer means no message is in progress.
 */
package app.channel;

import app.io.stream.ByteWriter;
import app.io.stream.CompactDataInput;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 *
 * Базовый класс для адаптеров сетевых сообщений.
 * Предназначен для удобства чтения и записи сообщений
 * с поддержкой сжатия
 */

public abstract class MessageAdapter implements ChannelAdapter {

	// Канал, к которому присоединен адаптер
	protected Channel channel;

	// Код
	private byte index;

	// Размер данных в сообщении
	private int expectedLength = 0;

	// Размер полученных данных
	private int receivedLength = 0;

	// Принятые данные
	private byte[] buffer = null;

	@Override
	public final byte getIndex() {
		return index;
	}

	@Override
	public final void attach(Channel ch, byte index) {
		channel = ch;
		this.index = index;
	}

	protected abstract void dispatch(byte[] data, ObjectReader reader) throws IOException;

	/**
	 * Returns false exactly when a message has been completed and dispatched, which tells Channel
	 * to read a new type byte next; true means more bytes are still awaited.
	 */
	@Override
	public final boolean readFrom(CompactDataInput dis) throws IOException {
		try {
			int iAvail = dis.available();
			if(iAvail > 0) {
				if(buffer == null) {
					// Начало нового сообщения
					expectedLength = dis.readCompactInt();
					if(expectedLength < 0) {
						throw new FormatException("Invalid message length=" + expectedLength);
					}
					receivedLength = 0;
					// Буфер растет по мере поступления данных
					buffer = new byte[0];
					// Five is subtracted after reading the length; if nothing remains, the body is
					// left for a later call.
					iAvail -= 5;
				}
				if(buffer==null) {
					return true;
				}
				if(iAvail<=0) {
					return true;
				}
				// Reads no further than the end of the message: with 100 expected, 40 received and
				// 80 available, it reads 60.
				int iRead = iAvail > expectedLength - receivedLength ? expectedLength - receivedLength : iAvail;
				if(receivedLength + iRead > buffer.length) {
					// Grows by doubling but never past expectedLength: from an empty buffer, 20
					// arriving bytes make it 20, then 40 more make it 60 within a limit of 100.
					int newLength = Math.min(expectedLength, Math.max(receivedLength + iRead, buffer.length * 2));
					buffer = Arrays.copyOf(buffer, newLength);
				}
				receivedLength += dis.read(buffer, receivedLength, iRead);
				if(receivedLength == expectedLength) {
					// Конец сообщения
					channel.addReceivedBytes(expectedLength);
					byte[] message = buffer;
					ByteArrayInputStream bais = null;
					try {
						bais = new ByteArrayInputStream(message);
						ObjectReader reader = new ObjectReader(bais, channel.negotiatedVersion());
						if(channel.negotiatedVersion() >= 17) {
							if(reader.readBoolean()) {
								// Производим распаковку сообщения
								bais.close();
								// Strips the flag byte so that only the packed payload is
								// decompressed.
								byte[] packed = new byte[message.length-1];
								System.arraycopy(message, 1, packed, 0, packed.length);
								final byte[] unpacked = Compression.decompress(packed);
								bais = new ByteArrayInputStream(unpacked);
								reader = new ObjectReader(bais, channel.negotiatedVersion());
							}
						}
						reader.readTables();
						dispatch(message, reader);
					}
					finally {
						if(bais != null) {
							bais.close();
						}
					}
					buffer = null;
					return false;
				}
			}
			return true;
		}
		catch (IOException e) {
			// Drops the partial message so the next read starts with a length.
			reset();
			throw e;
		}
	}

	@Override
	public final boolean writeTo(ByteWriter out) {
		return false;
	}

	protected void reset() {
		buffer = null;
		expectedLength = 0;
		receivedLength = 0;
	}
}
