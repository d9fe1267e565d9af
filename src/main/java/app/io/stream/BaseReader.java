/*
 * Base for binary readers that wrap an InputStream in a DataInputStream. Subclasses share the
 * protected input field and three decoders built on it: length-checked byte arrays, the compact
 * int format, and single-byte Cyrillic chars. The no-argument constructor leaves input null, so a
 * subclass using it must set input before any read.
 */
package app.io.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseReader {
protected DataInputStream input;
protected BaseReader(InputStream in) { input=new DataInputStream(in); }
protected BaseReader() { }
public int readInto(byte[] b,int len) throws IOException {
	return input.read(b,0,len);
	}
/**
 * Capacity starts at min(len, 4096) and doubles only as bytes arrive, so a bad large length fails
 * with EOFException before a huge array is made; len 10000 grows 4096, 8192, 10000.
 */
public final byte[] readBytes(int len) throws IOException {
	if(len<0) throw new FormatException("length "+len);
	byte[] rets=new byte[Math.min(len,4096)];
	for(int i=0;i<len;i++) {
		if(i==rets.length) {
			byte[] grown=new byte[(int)Math.min((long)len,(long)rets.length*2)];
			System.arraycopy(rets,0,grown,0,i);
			rets=grown;
			}
		rets[i]=input.readByte();
		}
	return rets;
	}
/**
 * Tag byte 127 gives a 4-byte int, 126 a short shifted up by 32768, and any other signed byte b
 * gives b+128, so byte -128 reads as 0 and 121 as 249.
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

protected final char readCp1251Char() throws IOException {
	int b=input.readUnsignedByte();
	b=b&255;
	// Windows-1251 byte to Cyrillic char
	if(192 <=b && b<= 255)
		{ return (char)(0x0410+(b-192)); }
	switch(b) {
	case 168: return 0x0401;//Ё
	case 184: return 0x0451;//ё
	case 170: return 0x0404;//Є
	case 186: return 0x0454;//є
	case 175: return 0x0407;//Ї
	case 191: return 0x0457;//ї
	case 178: return 0x0406;//І
	case 179: return 0x0456;//і
	case 165: return 0x0490;//Ґ
	case 180: return 0x0491;//ґ
	}//case
	// Any byte not mapped above comes back as the char with the same code.
	return (char)b;
	}
}
