/*
 * Holds a tag name and its attributes in order as two parallel Vectors. lookupValue stores its
 * match for getValue, and setTag clears everything collected for the previous tag.
 */
package app.io.stream;

import java.util.Vector;

public class TagAttributes {
private String tag="sf";
private Vector names=new Vector(),values=new Vector();
private String value=null;
public final String getValue() { return value; }
/**
 * Setting a tag clears the previous attributes and the looked-up value.
 */
public final void setTag(String tag) {
	this.tag=tag;
	names.removeAllElements(); values.removeAllElements();
	value=null;
	}
public final void addAttribute(String name, String value) {
	names.addElement(name);
	values.addElement(value);
	}
public final boolean isTag(String name) { return tag.equalsIgnoreCase(name); }
/**
 * Searches from the end, so a repeated name resolves to the last value added; on a miss, value
 * keeps its earlier content.
 */
public final boolean lookupValue(String name) {
	for(int i=names.size()-1;i>=0;i--) {
		if(((String)names.elementAt(i)).equalsIgnoreCase(name)) {
			value=(String)values.elementAt(i); return true;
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
