/*
 * Reads primitives, bit fields, strings and the font and background tables written by
 * ObjectWriter. readTables must run before getFont or getBackground, which map 1-based ids to
 * table entries. Strings and the table layout depend on the version given at construction, which
 * must match the writer's.
 */
package app.io.stream;

import app.format.Style;
import values.Value;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads data from ObjectWriter, resolving 1-based font and background ids through the tables read
 * by readTables().
 */
public final class ObjectReader extends BaseReader{
/**
 * Bits of sourceByte already consumed; 0 means the next readBits call loads a fresh byte.
 */
private int bitCount=0;
private int sourceByte;
private Style[] fonts;
private Value[] backgrounds;
public final byte version;
public ObjectReader(InputStream in,byte version) {
	super(in);
	this.version=version;
	}
/**
 * Leftover bits carry over between calls until resetBits; byte 6 (binary 110) read with
 * readBits(3) yields bits 0, 1, 1, so value 6, and the next call continues from the fourth bit.
 */
public final int readBits(int count) throws IOException {
	// read next count bits, least significant first
	int value=0;
	for(int i=0;i<count;i++) {
		if(bitCount==0) sourceByte=readUnsignedByte();
		int bit=(sourceByte)&1;
		sourceByte=sourceByte>>>1;
		// Wraps to 0 after eight bits so the following bit loads a new byte.
		bitCount=(bitCount+1)%8;
		value|= (bit<<i);
		}
	return value;
	}
public final char readChar() throws IOException { return input.readChar(); }
public final float readFloat() throws IOException { return input.readFloat(); }
public final boolean readBoolean() throws IOException { return input.readBoolean(); }
/**
 * Below version 17 there are no tables. From version 26 a 4-byte length comes first; when it is
 * positive the tables are read from a separate reader over exactly that many bytes.
 */
public final void readTables() throws IOException {
	if(version< 17) { return;}
	if(version>= 26) {
		// Big-endian length; 0, 0, 1, 44 gives 300.
		int  len =(readUnsignedByte()<<24)
				+(readUnsignedByte()<<16)
				+(readUnsignedByte()<<8) 
				+(readUnsignedByte()<<0);
		if(len>0){
			ByteArrayInputStream buffIn=null;
			try{
				buffIn = new ByteArrayInputStream(readBytes(len));
				ObjectReader rdr=new ObjectReader(buffIn, version);
				// The buffered block begins with its own nested tables, as ObjectWriter.tableBytes
				// writes them, so they are read before the fonts.
				rdr.readTables();
				fonts=readFontTable(rdr);
				backgrounds=readBackgroundTable(rdr);
				return;
			}finally{
				if(buffIn!=null) try {
					buffIn.close();
					} catch (IOException e) {e.printStackTrace();}
				}
			}
		}
	// Reached when the version is 17 to 25 or the length is not positive: the tables then follow
	// directly in this stream.
	fonts=readFontTable(this);
	backgrounds=readBackgroundTable(this);
	}
/**
 * Reads a compact count, then that many styles; the Vector's starting capacity is capped at 64, so
 * a bad count fails at end of input rather than preallocating.
 */
private static Style[] readFontTable(ObjectReader rdr) throws IOException {
	int count=rdr.readCompactInt();
	if(count<0) throw new FormatException("font count "+count);
	Vector items=new Vector(Math.min(count,64));
	for(int i=0;i<count;i++) items.addElement(Style.readWithType(rdr));
	Style[] ret=new Style[count];
	items.copyInto(ret);
	return ret;
	}
private static Value[] readBackgroundTable(ObjectReader rdr) throws IOException {
	int count=rdr.readCompactInt();
	if(count<0) throw new FormatException("background count "+count);
	Vector items=new Vector(Math.min(count,64));
	for(int i=0;i<count;i++) items.addElement(Value.readValue(rdr));
	Value[] ret=new Value[count];
	items.copyInto(ret);
	return ret;
	}
public final void resetBits() { bitCount=0; }
public final short readShort() throws IOException { return input.readShort(); }
public final long readLong() throws IOException { return input.readLong(); }
/**
 * Length 0 reads as null, so an empty string written by ObjectWriter also comes back null.
 */
public final String readString() throws IOException {
	int len=readCompactInt();
	if(len==0) return null; else {
		if(len<0) throw new FormatException("string length "+len);
		StringBuffer text=new StringBuffer(Math.min(len,256));
		// Up to version 27 each char is one Windows-1251 byte; later versions use two-byte chars.
		if(version<=27){
			for(int i=0;i<len;i++) { text.append(readCp1251Char()); }
		}else{
			for(int i=0;i<len;i++) { text.append(input.readChar()); }
		}
		return text.toString();
		}
	}
/**
 * Id 0 means no font, and id 3 gives fonts[2]. An out-of-range id, or tables never read, is logged
 * and yields null instead of throwing.
 */
public final Style getFont(int id) {
	try{
		if(id==0) return null;
		return fonts[id-1];
	}catch (Exception e) {
		System.err.println("ReadFont id="+id);
		e.printStackTrace();
		return null;
		}
	}
public final Value getBackground(int id) {
	try{
		if(id==0) return null;
		return backgrounds[id-1];
	}catch (Exception e) {
		System.err.println("ReadBackground id="+id);
		e.printStackTrace();
		return null;
		}
	}
/**
 * Reads up to len bytes into b from index 0.
 */
public final int readInto(byte[] b,int len) throws IOException {
	return input.read(b,0,len);
	}
public final int readUnsignedByte() throws IOException { return input.readUnsignedByte(); }
public final byte readByte() throws IOException { return input.readByte(); }
public final int readInt() throws IOException {return input.readInt(); }
public final String toString() { return "CLASS{83}"; }
}
