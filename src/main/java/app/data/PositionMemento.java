package app.data;

import app.data.value.IntValue;
import messages.Codes;
import app.util.ErrorReporter;

/**
 * PositionMemento — memento pattern for position/size changes.
 *
 * Saves the host screen size at construction.
 * When executed (run), restores the host screen size
 * and the associated IntValue payload.
 */
public final class PositionMemento implements Runnable
{
    private Widget owner;
    private int savedWidth;
    private int savedHeight;

    public PositionMemento(Widget source)
    {
        this.owner = source;
        
        // With no host the saved size stays 0 and the error is printed, not thrown.
        try
        {
            // Save current host screen size
            this.savedWidth = source.host.screenWidth;
            this.savedHeight = source.host.screenHeight;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Report when the alignment payload differs from the saved width
        if (source.subtype == Codes.codeAll && source.payload instanceof IntValue
                && this.savedWidth != ((IntValue) source.payload).value)
        {
            ErrorReporter.reportMessage(
                this,
                "ошибка в xcP.SetRestrictions() при ALIGNMENT значения не совпали cEB.iW="
                    + this.savedWidth + "  cParametres=" + ((IntValue) source.payload).value
            );
        }
    }

    @Override
    public final void run()
    {
        try
        {
            // Restore host screen size
            this.owner.host.screenWidth = this.savedWidth;
            this.owner.host.screenHeight = this.savedHeight;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Restore the alignment payload to the saved width
        if (this.owner.subtype == Codes.codeAll && this.owner.payload instanceof IntValue)
        {
            ((IntValue) this.owner.payload).value = this.savedWidth;
        }
    }
}
