package app.io.stream;

import app.util.ErrorReporter;

/**
 * One lexer token: either a tag with attributes or a run of text.
 */
public final class TextTag extends TagAttributes {
public boolean isText;
private String text;
public final boolean parse(HtmlLexer lex) {
	// Loops until a tag name or a non-empty word is read; any exception, including end of input,
	// reports and returns false.
	try{while(true) {
		lex.skipSpaces();
		char c=lex.nextChar();
		if(c=='<') {
			isText=false;
			String name=lex.readWord();
			// An empty name after '<' is dropped and scanning resumes.
			if(name==null) continue;
			setTag(new String(name));
			// Reads key and quoted value pairs up to '>'; pairs missing either part are skipped.
			while(lex.nextChar()!='>') {
				lex.pushBack();
				lex.skipSpaces();
				String key=lex.readWord();
				lex.skipSpaces();
				String value=lex.readQuoted();
				if(key!=null && value!=null) addAttribute(key, value);
				}//parse rest of tag
			break;//tag success read
			}//if it is tag
		//else text
		isText=true;
		lex.pushBack();
		text=lex.readWord();
		if(text!=null) break;
		//else continue
		}//while
	}catch (Exception e) {
		ErrorReporter.reportMessage(e, "C_TegGet.InputHTML"); return false;
		}//invalid html
	//OK, SUCCESS
	return true;
	}
public final String toString() {
	return (isText)?"CLASS{77}TXT="+text:"CLASS{77}"+super.toString();
	}
}
