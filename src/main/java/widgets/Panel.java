package widgets;

import app.data.Message;

/**
 * Форма, принимающая сообщения.
 */
public interface Panel extends Form
{
    /**
     * Narrows the inherited message handler with no change to the contract.
     */
    @Override
    public void handle (Message w);
}
