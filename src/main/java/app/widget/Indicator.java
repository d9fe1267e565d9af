package app.widget;

import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.ui.Element;

import java.io.IOException;

/**
 * Empty element whose width is the stored level, 15 unless read from a stream.
 */
public final class Indicator extends Element

// Пустой элемент заданной ширины.
{
private byte level=15;

public Indicator()
{this(StandardStyle.style1);}

public Indicator(Style style)
{super(style);}

@Override
public final void write(ObjectWriter out)
throws IOException
{
// Streams older than version 17 carry no level, so the default of 15 is kept on read.
if(out.version>=17) out.writeByte(level);
}

@Override
public final void read(ObjectReader in)
throws IOException
{
if(in.version>=17) level=in.readByte();
}

@Override
public final int getWidth()
{return level;}

@Override
public final int getHeight()
{return 0;}

@Override
public final String toString()
{return "CLASS{39}";}
}
