/*
 * Reads the compact int format written by ByteWriter, plus single bytes and buffer reads, from a
 * DataInputStream wrapped around the given stream.
 */
package app.io.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CompactDataInput {
private DataInputStream input;
public CompactDataInput(InputStream input) {
	this.input=new DataInputStream(input);
	}
public final int available() throws IOException { return input.available(); }
public final int read(byte[] buf,int start,int len) throws IOException {
	return input.read(buf,start,len);
	}
/**
 * Decodes exactly as BaseReader.readCompactInt: tag 127 gives an int, tag 126 a short plus 32768,
 * and any other byte b gives b+128.
 */
public final int readCompactInt() throws IOException {
	int b;
	switch(b=input.readByte()) {
	case 127:
		return (input.readInt());
	case 126:
		return (input.readShort() -(int)Short.MIN_VALUE);
	default :
		return (b -(int)Byte.MIN_VALUE);
	}
	}
public final byte readByte()                 throws IOException { return input.readByte(); }
}
