/*
 * Writes primitives and strings for ObjectReader and gathers distinct fonts and backgrounds into
 * tables while objects are written. tableBytes must come after all objects that register fonts or
 * backgrounds, because it serialises only what has been collected by then. Its output must reach
 * the reader before the objects, since ObjectReader.readTables must run before ids can be
 * resolved.
 */
package app.io.stream;

import app.format.Style;
import values.Value;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes objects and collects fonts and backgrounds into tables that tableBytes emits; table
 * indices are 1-based with 0 for null.
 */
public final class ObjectWriter extends BaseWriter {
/**
 * Position in this Vector plus one is the id written into the stream, so entries are only ever
 * appended.
 */
private final Vector fonts=new Vector();
private final Vector backgrounds=new Vector();
private DataOutputStream data;
public final byte version;
public ObjectWriter(OutputStream out,byte version) {
	super(out); this.data=new DataOutputStream(out);
	this.version=version;
	}
/**
 * Matches by equals through a linear search. Starting empty, A gives 1, B gives 2, and A again
 * gives 1.
 */
public final int fontIndex(Style item) {
	if(item==null) return 0;//0 stands for null
	int i=fonts.indexOf(item);
	if(i>=0) return i+1;
	fonts.addElement(item);
	return fonts.size();
	}
public final int backgroundIndex(Value item) {
	if(item==null) return 0;
	int i=backgrounds.indexOf(item);
	if(i>=0) return i+1;
	backgrounds.addElement(item);
	return  backgrounds.size();
	}
/**
 * Same compact format as ByteWriter.writeCompactInt, written through data;
 * ObjectReader.readCompactInt decodes it.
 */
public final void writeCompactInt(int i) throws IOException {
	if(i<0) {
		writeByte(127);
		writeInt(i); return; 
		}
	if(i<250) {
		writeByte((byte)(i+(int)Byte.MIN_VALUE)); return;
		}
	if(i<65536) {
		writeByte(126);
		writeShort((short)(i+(int)Short.MIN_VALUE));
		return; 
		}
	writeByte(127);
	writeInt(i); return; 
	}
public final void writeBoolean(boolean b) throws IOException { data.writeBoolean(b); }
public final void writeByte(int i) throws IOException { data.write((byte)i); }
public final void writeBytes(byte[] b) throws IOException { writeRaw(b); }
/**
 * Writes straight to the underlying stream, not through data.
 */
public final void writeRaw(byte[] b) throws IOException {
	this.out.write(b);
	}
public final void writeChar(int c) throws IOException { data.writeChar(c); }
public final void writeFloat(float f) throws IOException { data.writeFloat(f); }
public final void writeInt(int i) throws IOException { data.writeInt(i); }

public final void writeLong(long v) throws IOException { data.writeLong(v); }

public final void writeShort(int s) throws IOException { data.writeShort(s); }

/**
 * Serialises the tables through a nested writer; writing the entries may fill that writer's own
 * tables, which then go first as a nested header.
 */
public final byte[] tableBytes() throws IOException{
	if(version<17) return null;//no font/background table before version 17
	ByteArrayOutputStream bufOut=null;
	byte[] ret;
	byte[] res;
	byte[] hdr;
	try{
		bufOut=new ByteArrayOutputStream();
		int total;
		ObjectWriter wr=new ObjectWriter(bufOut,version);

		Enumeration enume;
		wr.writeCompactInt(fonts.size());
		enume=fonts.elements();
		while(enume.hasMoreElements()) ((Style)(enume.nextElement())).writeWithType(wr);

		wr.writeCompactInt(backgrounds.size());
		enume=backgrounds.elements();
		while(enume.hasMoreElements()) ((Value)(enume.nextElement())).writeWithType(wr);
		
		// The 4-byte length counts the nested header plus this table data, so a total of 300 gives
		// 0, 0, 1, 44, and readTables reads exactly that block.
		if(version>=26 && (wr.fonts.size()+wr.backgrounds.size() >0)){
			// Recursion stops at the first nested writer whose entries register no further fonts
			// or backgrounds.
			hdr=wr.tableBytes();
			res=bufOut.toByteArray();
			total=hdr.length+res.length;
			byte[] dataLenBytes=
			   {(byte)((total>>>24)&255)
			   ,(byte)((total>>>16)&255)
			   ,(byte)((total>>>8)  &255) 
			   ,(byte)((total>>>0) &255)};
			ret=new byte[dataLenBytes.length+hdr.length+res.length];
			System.arraycopy(dataLenBytes, 0, ret, 0, dataLenBytes.length);
			System.arraycopy(hdr,  0, ret, dataLenBytes.length, hdr.length);
			System.arraycopy(res,  0, ret, dataLenBytes.length+hdr.length, res.length);
			
		}else if(version>=26){
			// A zero length tells readTables the tables follow inline.
			hdr=new byte[4];//filled with 0
			res=bufOut.toByteArray();
			ret=new byte[hdr.length+res.length];
			System.arraycopy(hdr, 0, ret, 0, hdr.length);
			System.arraycopy(res, 0, ret, hdr.length, res.length);
		}else{
			// Versions 17 to 25 carry no length prefix.
			ret=bufOut.toByteArray();
		}
	}finally{
		if(bufOut!=null) try {
			bufOut.close();
			} catch (IOException e) {e.printStackTrace();}
		}
	return ret;
}

/**
 * Null is written as length 0, the same as an empty string, and ObjectReader returns null for
 * both.
 */
public final void writeString(String st) throws IOException { 
	if(st!=null) {
		writeCompactInt(st.length());
		// Later versions write two bytes per char, matching readString's readChar loop.
		if(version>27) data.writeChars(st);
		else{
			// one byte per char: Cyrillic letters in Windows-1251
			int i,len=st.length();
			// One byte per char, as the length says: Latin-1 as is, Cyrillic overwritten below,
			// any other char '?' (each half of a surrogate pair too).
			byte[] cps = new byte[len];
			char c;
			for(i=0;i<len;i++) {
				switch(c=st.charAt(i)) {
				// U+0410 to U+044F map in order onto bytes 192 to 255, the inverse of
				// readCp1251Char; U+0416 becomes 198.
				case 0x0410: cps[i]=(byte)192;break;
				case 0x0411: cps[i]=(byte)193;break;
				case 0x0412: cps[i]=(byte)194;break;
				case 0x0413: cps[i]=(byte)195;break;
				case 0x0414: cps[i]=(byte)196;break;
				case 0x0415: cps[i]=(byte)197;break;
				case 0x0416: cps[i]=(byte)198;break;
				case 0x0417: cps[i]=(byte)199;break;
				case 0x0418: cps[i]=(byte)200;break;
				case 0x0419: cps[i]=(byte)201;break;
				case 0x041A: cps[i]=(byte)202;break;
				case 0x041B: cps[i]=(byte)203;break;
				case 0x041C: cps[i]=(byte)204;break;
				case 0x041D: cps[i]=(byte)205;break;
				case 0x041E: cps[i]=(byte)206;break;
				case 0x041F: cps[i]=(byte)207;break;
					
				case 0x0420: cps[i]=(byte)208;break;
				case 0x0421: cps[i]=(byte)209;break;
				case 0x0422: cps[i]=(byte)210;break;
				case 0x0423: cps[i]=(byte)211;break;
				case 0x0424: cps[i]=(byte)212;break;
				case 0x0425: cps[i]=(byte)213;break;
				case 0x0426: cps[i]=(byte)214;break;
				case 0x0427: cps[i]=(byte)215;break;
				case 0x0428: cps[i]=(byte)216;break;
				case 0x0429: cps[i]=(byte)217;break;
				case 0x042A: cps[i]=(byte)218;break;
				case 0x042B: cps[i]=(byte)219;break;
				case 0x042C: cps[i]=(byte)220;break;
				case 0x042D: cps[i]=(byte)221;break;
				case 0x042E: cps[i]=(byte)222;break;
				case 0x042F: cps[i]=(byte)223;break;
					
				case 0x0430: cps[i]=(byte)224;break;
				case 0x0431: cps[i]=(byte)225;break;
				case 0x0432: cps[i]=(byte)226;break;
				case 0x0433: cps[i]=(byte)227;break;
				case 0x0434: cps[i]=(byte)228;break;
				case 0x0435: cps[i]=(byte)229;break;
				case 0x0436: cps[i]=(byte)230;break;
				case 0x0437: cps[i]=(byte)231;break;
				case 0x0438: cps[i]=(byte)232;break;
				case 0x0439: cps[i]=(byte)233;break;
				case 0x043A: cps[i]=(byte)234;break;
				case 0x043B: cps[i]=(byte)235;break;
				case 0x043C: cps[i]=(byte)236;break;
				case 0x043D: cps[i]=(byte)237;break;
				case 0x043E: cps[i]=(byte)238;break;
				case 0x043F: cps[i]=(byte)239;break;
				
				case 0x0440: cps[i]=(byte)240;break;
				case 0x0441: cps[i]=(byte)241;break;
				case 0x0442: cps[i]=(byte)242;break;
				case 0x0443: cps[i]=(byte)243;break;
				case 0x0444: cps[i]=(byte)244;break;
				case 0x0445: cps[i]=(byte)245;break;
				case 0x0446: cps[i]=(byte)246;break;
				case 0x0447: cps[i]=(byte)247;break;
				case 0x0448: cps[i]=(byte)248;break;
				case 0x0449: cps[i]=(byte)249;break;
				case 0x044A: cps[i]=(byte)250;break;
				case 0x044B: cps[i]=(byte)251;break;
				case 0x044C: cps[i]=(byte)252;break;
				case 0x044D: cps[i]=(byte)253;break;
				case 0x044E: cps[i]=(byte)254;break;
				case 0x044F: cps[i]=(byte)255;break;
					
				case 0x0401: cps[i]=(byte)168;break;//Ё
				case 0x0451: cps[i]=(byte)184;break;//ё
				case 0x0404: cps[i]=(byte)170;break;//Є
				case 0x0454: cps[i]=(byte)186;break;//є
				case 0x0407: cps[i]=(byte)175;break;//Ї
				case 0x0457: cps[i]=(byte)191;break;//ї
				case 0x0406: cps[i]=(byte)178;break;//І
				case 0x0456: cps[i]=(byte)179;break;//і
				case 0x0490: cps[i]=(byte)165;break;//Ґ
				case 0x0491: cps[i]=(byte)180;break;//ґ
				default: cps[i]=(byte)(c<256?c:'?');
				}
			}
			// Written through out directly, after the length that went through data.
			out.write(cps);
			}
		}
	else writeCompactInt(0);
	}

public final String toString() { return "CLASS{30}"; }
}
