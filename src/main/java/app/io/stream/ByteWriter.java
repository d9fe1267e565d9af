/*
 * Writes raw bytes, an end marker and compact ints through a DataOutputStream, in the format
 * CompactDataInput and BaseReader decode.
 */
package app.io.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ByteWriter {
private DataOutputStream out;
public ByteWriter(OutputStream out) {
	this.out=new DataOutputStream(out);
	}
public final void flush  () throws IOException {out.flush();}
public final void writeByte(int i) throws IOException { out.write((byte)i); }
public final void writeBytes(byte[] b) throws IOException { out.write(b); }
public final synchronized void writeBytesRange(byte[] b,int offset,int length) 
	throws IOException { out.write(b,offset,length); }
/**
 * The end marker is the single byte 255.
 */
public final void writeEnd() throws IOException { out.write( (byte)(255)); }
/**
 * 0 to 249 take one byte, i-128; 250 to 65535 take tag 126 plus the short i-32768, so 300 is 126
 * then -32468; negatives and larger values take tag 127 plus four bytes.
 */
public final void writeCompactInt(int i) throws IOException {
	if(i<0) {
		writeByte(127);
		out.writeInt(i); return; 
		}
	if(i<250) {
		writeByte((byte)(i+(int)Byte.MIN_VALUE)); return;
		}
	if(i<65536) {
		writeByte(126);
		out.writeShort((short)(i+(int)Short.MIN_VALUE));
		return; 
		}
	writeByte(127);
	out.writeInt(i); return; 
	}
}
