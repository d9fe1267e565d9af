/*
 * Signals malformed stream data, such as a negative length or count; toString adds a fixed prefix.
 */
package app.io.stream;

import java.io.IOException;

public final class FormatException extends IOException {
	public FormatException(String s){ super(s); }
	public final String toString(){ return "CLASS{4}"+super.toString(); }
}
