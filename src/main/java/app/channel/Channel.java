/*
 * Frames widgets for a peer connection held in a Slot and routes incoming frames to adapters
 * chosen by index. A non-blocking handshake, tracked in state values 0 to 3, must finish before
 * anything moves: send refuses to run before then, and flushOutput and processIncoming simply
 * return until it completes. send serializes a widget into a frame and appends it to outputBuffer
 * under outputLock, and flushOutput later copies that buffer, plus whatever each adapter offers,
 * to io.writer. processIncoming reads a type byte, then lets the adapter with that index consume
 * bytes until it reports its message complete. An IOException in these paths resets the state and
 * disconnects the Slot before it is rethrown.
 */
package app.channel;

import app.data.Widget;
import app.io.stream.FormatException;
import app.io.stream.ObjectWriter;
import app.util.Stopwatch;
import messages.Slot;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Канал обмена данными между сервером и клиентом
 */

public final class Channel {

	// Состояние канала
	private byte state = 0;

	// Количество отправленных данных
	private long sentBytes = 0L;

	// Количество принятых данных
	private long receivedBytes = 0L;

	// Версия сетевого протокола клиента
	private byte protocolVersion = 0;

	// Версии сетевого протокола сервера
	private byte peerVersion = 0;

	// Адаптеры сетевых сообщений
	//	(сообщения, специфичные для канала)
	private ChannelAdapter[] adapters = null;

	// Таймер последней активности канала
	private final Stopwatch lastActivity = new Stopwatch();

	// Время простоя, после которого отправляется признак конца
	private int idleLimit = (4) * 60 * 750;

	/**
	 * Copied into the index of every ObjectWriter that send creates; this class never assigns it
	 * after -1.
	 */
	private int sequence = -1;

	// Текущее принимаемое сообщение
	private byte currentType = -1;

	// Объект синхронизации (не используется)
	private Object inputLock = new Object();

	/**
	 * Holds frames queued by send until flushOutput copies them to io.writer and resets it; send
	 * creates it lazily on its first call.
	 */
	private ByteArrayOutputStream outputBuffer = null;

	/**
	 * Writer over outputBuffer that send appends frames through; flushOutput skips the buffer
	 * while this is still null.
	 */
	private ObjectWriter outputStream = null;

	/**
	 * Guards outputBuffer and outputStream, because send is not synchronized on the channel while
	 * flushOutput is.
	 */
	private Object outputLock = new Object();

	private final boolean compressionEnabled;

	// Котнейнер объекта
	private Slot io;

	/**
	 * Rejects a null Slot, a null array or any null adapter, then attaches each adapter with its
	 * array position as its index. That index is the type byte send writes ahead of each frame,
	 * and processIncoming uses it to pick adapters[currentType].
	 */
	public Channel(Slot io, ChannelAdapter[] cAdapters) {
		super();
		compressionEnabled = false;
		if(io == null) {
			throw new IllegalArgumentException("xcInOut==null");
		}
		if(cAdapters == null) {
			throw new IllegalArgumentException("xcAdapters==null");
		}
		this.io = io;
		adapters = cAdapters;
		for(int a = 0; a < adapters.length; a++) {
			if(adapters[a]==null) {
				throw new IllegalArgumentException("cAdapters["+a+"]=null");
			}
			adapters[a].attach(this, (byte)a);
		}
	}

	private boolean isConnected() {
		return io!=null && io.isReady();
	}

	/**
	 * Returns to the pre-handshake state and disconnects the Slot; exceptions here are only
	 * printed, so the caller can rethrow its own IOException.
	 */
	private void resetState() {
		try {
			currentType = -1;
			state = 0;
			lastActivity.lap();
			if(io!=null) {
				io.disconnect();
			}
		}
		catch(Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Advances as far as the available input allows and never blocks: state 0 writes the two intro
	 * bytes, states 1 and 2 each take one byte only if one is available, and 3 means done. For
	 * example, if only one reply byte has arrived, the call stores protocolVersion, stops at state
	 * 2 and returns false.
	 */
	private synchronized boolean handshake() throws IOException {
		if(state < 3) {
			if(state==0) {
				byte[] bIntro = {0x1c/* Версия протокола */, 0x0f};
				io.writer.writeBytes(bIntro);
				io.writer.flush();
				state++;
			}
			if(state==1) {
				if(io.reader.available() > 0) {
					protocolVersion = io.reader.readByte();
					state++;
				}
			}
			if(state==2) {
				if(io.reader.available() > 0) {
					peerVersion = io.reader.readByte();
					state++;
				}
			}
			if(state==3) {
				return true;
			}
			return false;
		}
		return true;
	}

	// Добавление числа отправленных байт
	public final void addSentBytes(long l) {
		sentBytes += l;
	}

	/**
	 * Throws unless the handshake has finished. It serializes the widget body into its own buffer
	 * first, so the table bytes and total length are known, then appends one frame to
	 * outputBuffer; nothing reaches io until flushOutput.
	 */
	public final void send(ChannelAdapter adapter, Widget widget) throws IOException {
		ByteArrayOutputStream baos = null;
		if(state != 3) {
			throw new NullPointerException("Protocol"+"=??????");
		}
		try {
			baos = null;
			baos = new ByteArrayOutputStream();
			final ObjectWriter bodyWriter = new ObjectWriter(baos, negotiatedVersion());
			bodyWriter.index = sequence;
			widget.writeBody(bodyWriter);

			// tableBytes is read only after writeBody, so it reflects what writing the body
			// produced.
			final byte[] tables = bodyWriter.tableBytes();
			final byte[] body = baos.toByteArray();

			// outputBuffer is set before outputStream, and flushOutput tests outputStream, so
			// flushOutput only touches the buffer once both exist.
			if(outputBuffer == null) {
				outputBuffer = new ByteArrayOutputStream();
				synchronized (outputLock) {
					outputStream = new ObjectWriter(outputBuffer, negotiatedVersion());
					outputStream.index = sequence;
				}
			}
			try {
				// The length covers both the tables and the body; for example, 30
				// plus 50 gives 80.
				final int length = body.length + (tables != null ? tables.length : 0);
				if(compressionEnabled && negotiatedVersion() >= 17 && length > 70) {
					byte[] bUnpacked;
					if(tables != null) {
						bUnpacked = new byte[length];
						System.arraycopy(tables, 0, bUnpacked, 0, tables.length);
						System.arraycopy(body, 0, bUnpacked, tables.length, body.length);
					}
					else {
						bUnpacked = body;
					}
					final byte[] packed = Compression.compress(bUnpacked);
					if(packed.length + 10 < bUnpacked.length) {
						// Запись сжатого сообщения
						synchronized (outputLock) {
							outputStream.writeByte(adapter.getIndex());
							outputStream.writeCompactInt(packed.length + 1);
							outputStream.writeBoolean(true);
							outputStream.writeRaw(packed);
						}
					}
					else {
						// Запись сообщения без сжатия
						synchronized (outputLock) {
							outputStream.writeByte(adapter.getIndex());
							outputStream.writeCompactInt(bUnpacked.length + 1);
							outputStream.writeBoolean(false);
							outputStream.writeRaw(bUnpacked);
						}
					}
				}
				else {
					// Below version 17 the frame is an index byte, a compact length and the
					// payload, with no flag byte.
					if(negotiatedVersion() < 17) {
						synchronized (outputLock) {
							outputStream.writeByte(adapter.getIndex());
							outputStream.writeCompactInt(length);
							outputStream.writeRaw(body);
						}
					}
					else {
						// From version 17 the length counts one extra byte for the false
						// compression flag that MessageAdapter reads first, so tables of 30 bytes
						// and a body of 50 are announced as 81, followed by the flag, the tables
						// and the body.
						synchronized (outputLock) {
							outputStream.writeByte(adapter.getIndex());
							outputStream.writeCompactInt(length + 1);
							outputStream.writeBoolean(false);
							if(tables != null) {
								outputStream.writeRaw(tables);
							}
							outputStream.writeRaw(body);
						}
					}
				}
			}
			catch (IOException ioe) {
				// Discards the whole queued buffer, including frames appended by earlier sends,
				// before the link is reset.
				synchronized (outputLock) {
					outputBuffer.reset();
				}
				// Возбуждаем исключение
				resetState();
				throw ioe;
			}
		}
		finally {
			if(baos != null) {
				try {
					baos.close();
				}
				catch (IOException ioe) {

					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * True for any peer version up to 28, including the 0 held before the handshake reads it.
	 */
	public final boolean isPeerLegacy() {
		if(peerVersion <= 28) {
			return true;
		}
		return false;
	}

	/**
	 * Caps the version at 28: a peer reporting 30 yields 28, and one reporting 20 yields 20. Both
	 * send and MessageAdapter use this value to choose the frame layout.
	 */
	public final byte negotiatedVersion() {
		if(protocolVersion <= 28) {
			return protocolVersion;
		}
		return 28;
	}

	// Добавление числа принятых байт
	public final void addReceivedBytes(long l) {
		receivedBytes += l;
	}

	/**
	 * Clears receive and handshake state like resetState but keeps the Slot connected, so the next
	 * flushOutput or processIncoming sends the intro bytes again.
	 */
	public final void reset() {
		currentType = -1;
		state = 0;
		lastActivity.lap();
	}

	public final boolean isReady() {
		if(state == 3) {
			return true;
		}
		return false;
	}

	/**
	 * Sends queued frames and then drains each adapter. If nothing was sent for longer than
	 * idleLimit, about 180000 in Stopwatch units, it writes an end marker to keep the link
	 * alive.
	 */
	public final synchronized void flushOutput() throws IOException {
		// Counts the queued buffer as one and each adapter message as one; zero means the link was
		// idle during this call.
		int iSent = 0;
		try {
			if(!isConnected()) {
				return;
			}
			if(!handshake()) {
				return;
			}
			try {
				synchronized (outputLock) {
					if(outputStream != null) {
						if(outputBuffer.size() > 0) {
							sentBytes += outputBuffer.size();
							io.writer.writeBytes(outputBuffer.toByteArray());
							outputBuffer.reset();
							iSent++;
						}
					}
				}
				// Each adapter is drained until writeTo returns false; MessageAdapter subclasses
				// return false at once.
				for(int i = 0; i < adapters.length; i++) {
					while(adapters[i].writeTo(io.writer)) {
						iSent++;
					}
				}
			}
			catch (RuntimeException e) {
				// A failed write is an IOException and goes on to the handler below, which resets
				// the link.
				e.printStackTrace();
			}
			// Flushing and restarting the timer only after real output means the idle timer
			// measures time since data last went out.
			if(iSent != 0) {
				// Были данные для отсылки
				io.writer.flush();
				lastActivity.lap();
			}
			else {
				// Не было данных для отсылки
				if(lastActivity.getTimeSinceLap() > idleLimit) {
					io.writer.writeEnd();
					io.writer.flush();
					lastActivity.lap();
				}
			}
		}
		catch (IOException e) {
			resetState();
			throw e;
		}
	}

	/**
	 * Runs while input is available. With no message in progress it reads a type byte, then hands
	 * the stream to that adapter, which returns true while its message still needs bytes;
	 * currentType is then kept for the next call.
	 */
	public final synchronized void processIncoming() throws IOException {
		if(adapters==null) {
			return;
		}
		try {
			if(!isConnected()) {
				return;
			}
			if(!handshake()) {
				return;
			}

			while(io.reader.available() > 0) {
				if(currentType < 0) {
					currentType = io.reader.readByte();
					addReceivedBytes(1);
					// Type -1 is tolerated; any other value must index adapters, so with three
					// adapters both 3 and -2 throw FormatException.
					if(currentType < -1) {
						throw new FormatException("Invalid message header. Type="+currentType);
					}
					if(currentType >= adapters.length) {
						throw new FormatException("Invalid message header. Type=" + currentType);
					}
				}
				
				boolean bContinue;
				// A -1 type consumes only its own byte and leads to a fresh header read.
				if(currentType >= 0) {
					bContinue = adapters[currentType].readFrom(io.reader);
				}
				else {
					bContinue = false;
				}
				if(!bContinue) {
					currentType = -1;
				}
				// Received bytes also count as activity, which postpones the idle end marker in
				// flushOutput.
				lastActivity.lap();
			}
		}
		catch (IOException e) {
			resetState();
			throw e;
		}
	}

	@Override
	public final String toString() {
		return "CLASS{9}";
	}

}
