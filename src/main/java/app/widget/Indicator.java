package app.widget;

import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.Element;

import java.io.IOException;

/**
 * Empty element of a stored width, 15 unless read from a stream.
 */
public final class Indicator extends Element

// Пустой элемент заданной ширины.
{
private byte width=15;

public Indicator()
{this(StandardStyle.style1);}

public Indicator(Style style)
{super(style);}

@Override
public final void write(ObjectWriter out)
throws IOException
{
// Streams older than version 17 carry no width, so the default of 15 is kept on read.
if(out.version>=17) out.writeByte(width);
}

@Override
public final void read(ObjectReader in)
throws IOException
{
if(in.version>=17) width=in.readByte();
}

@Override
public final int getWidth()
{return width;}

@Override
public final int getHeight()
{return 0;}

@Override
public final String toString()
{return "CLASS{39}";}
}
