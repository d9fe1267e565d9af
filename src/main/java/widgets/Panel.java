/*
 * A Form that only redeclares handle and adds no members.
 */
package widgets;

import app.data.Widget;

/**
 * Форма, принимающая сообщения.
 */
public interface Panel extends Form
{
    @Override
    public void handle (Widget w);
}
