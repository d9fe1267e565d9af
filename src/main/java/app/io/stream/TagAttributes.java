package app.io.stream;

import java.util.Vector;

/**
 * A tag name with ordered attributes; the tag defaults to "sf".
 */
public class TagAttributes {
private String tag="sf";
private Vector names=new Vector(),values=new Vector();
private String text=null;
public final String getText() { return text; }
/**
 * Setting a tag clears the previous attributes and the looked-up text.
 */
public final void setTag(String tag) {
	this.tag=tag;
	names.removeAllElements(); values.removeAllElements();
	text=null;
	}
public final void addAttribute(String name, String value) {
	names.addElement(name);
	values.addElement(value);
	}
public final boolean isTag(String tag2) { return tag.equalsIgnoreCase(tag2); }
public final boolean lookupValue(String name) {
	// Searches from the end so the last duplicate attribute wins; names compare ignoring case.
	for(int i=names.size()-1;i>=0;i--) {
		if(((String)names.elementAt(i)).equalsIgnoreCase(name)) {
			text=(String)values.elementAt(i); return true;
			}
		}//for i
	return false;
	}
public String toString() {
	String r= "CLASS{50}<"+tag+" ";
	for(int i=0;i<names.size();i++) {
		r+=names.elementAt(i).toString()+"="+"\""+values.elementAt(i).toString()+"\"";
		}
	r+=">";
	return r;
	}
}
