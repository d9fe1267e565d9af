/*
 * Element with zero width and one text line of height; its empty handle ignores every message and
 * passes none of them to Element.
 */
package app.widget;

import app.data.ClipStack;
import app.data.Widget;
import app.format.StandardStyle;
import app.format.Style;
import app.ui.Element;

public final class Separator extends Element

// Пустой элемент нулевой ширины высотой в строку.
{
public Separator()
{this(StandardStyle.style1);}

public Separator(Style style)
{super(style);}

@Override
public final void handle(Widget w)
{}

@Override
public final int getWidth()
{return 0;}

@Override
public final int getHeight()
{return ClipStack.textHeight(context);}

@Override
public final String toString()
{return "CLASS{23}";}
}
