/*
 * Holds the output stream that subclasses write to, plus a public index that starts at -1.
 */
package app.io.stream;

import java.io.OutputStream;

public abstract class BaseWriter {
protected OutputStream out;
public int index=-1;
protected BaseWriter(OutputStream out) { this.out=out; }
}
