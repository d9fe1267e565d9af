/*
 * A persistable object that also receives widget messages; it restates the handle, write and read
 * contracts it inherits.
 */
package widgets;

import app.data.Persistable;
import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import messages.Handler2;

import java.io.IOException;

// Сохраняемый объект, который также обрабатывает сообщения
public interface Form extends Persistable, Handler2
{
    /**
     * Because Form is a Handler2, a Form can be passed to Receiver as its handler.
     */
    @Override
    public void handle (Widget w);

    @Override
    public void write (ObjectWriter out) throws IOException;

    @Override
    public void read (ObjectReader in) throws IOException;
}
