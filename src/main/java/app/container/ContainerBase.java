package app.container;

import app.data.Widget;
import app.format.StandardStyle;
import app.ui.TabElement;
import values.Value;

/**
 * Base container; its target id is the element name code unless overridden.
 */
public abstract class ContainerBase extends TabElement

// Элемент контейнер.
{
public Value icon;

public ContainerBase()
{super(StandardStyle.style1);}

@Override
public void handle(Widget w)
{super.handle(w);}

public int getTargetId()
{return nameCode;}
}
