package app.io.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Character reader for simple HTML over Windows-1251 bytes, with one character of push-back.
 */
public final class HtmlLexer extends BaseReader {
private boolean pushedBack=false;
private char current='\n';
private char[] buffer=new char[200];
private int column=0,line=1;
public HtmlLexer(InputStream in) {
	super(in);
	}
public final char nextChar () throws IOException {
	// A pushed-back character is returned again without moving column or line.
	if(pushedBack) { pushedBack=false; return current; }
	
	current=readCp1251Char();
	column++;
	if(current=='\n') { column=0; line++; }
	return current;
	}
public final void skipSpaces() throws IOException {
	while(true) {
		nextChar();
		// Treats '=' as space so key=value splits without extra handling.
		if(current==' '||current=='\t'||current=='\n'||current=='\r'||current=='=') continue;
		break;
		}
	// The first non-space character is left pushed back for the next reader.
	pushedBack=true;
	}
public final String readUntilTag() throws IOException {
	// Reads at most 200 chars; the stop character is kept out of the text and pushed back. One
	// char read means nothing before the stop, so null.
	int i=0; do { buffer[i]=nextChar(); i++; } while (current!='<'&&i<200/*partially hardcoded*/);
	pushedBack=true;
	return (i==1)?null:new String(buffer,0,i-1);
	}
public final String readWord() throws IOException {
	int i=0; do { buffer[i]=nextChar(); i++;
		} while (current!=' '&&current!='\t'&&current!='\n'&&current!='\r'&&current!=0&&current!='<'&&current!='>'&&current!='='&&i<200/*partially hardcoded*/);
	pushedBack=true;
	return (i==1)?null:new String(buffer,0,i-1);
	}
public final String readQuoted() throws IOException {
	// Without a leading quote the char is pushed back and null returned; the closing quote is
	// consumed.
	nextChar();
	if(current=='"') {
		int i=0; do { buffer[i]=nextChar(); i++; } while (current!='"'&&i<200/*partially hardcoded*/);
		return (i==1)?null:new String(buffer,0,i-1);
		}
	else { pushedBack=true; return null; }
	}
public final void pushBack() {pushedBack=true;}
}
