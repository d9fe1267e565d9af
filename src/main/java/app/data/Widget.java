package app.data;

import app.data.value.IntValue;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;
import app.ui.canvas.ScrollPane;
import app.ui.undo.ActionHistory;

import java.io.IOException;

/**
 * Widget — message passed between objects.
 *
 * Has a type (identifies sender/purpose), subtype (identifies
 * receiver/action), and payload (value or object).
 *
 * Provides helper methods for coordinate dispatch — attaching
 * elements to the host renderer, changing position, scaling.
 */
public class Widget implements Persistable
{
    public static Handler2 gameHandler;
    public static Handler2 serverSender;
    public static Handler2 bottomAnchor;
    /**
     * Not referenced by any method in this class.
     */
    private static NullObject placeholder = new NullObject();
    public ScrollPane scrollPane;
    public ActionHistory history;

    public int typeId;
    public int subtype;
    public Object payload = null;
    public Object result = null;
    public Handler2 parent = null;
    public GameMain host = null;

    // Constructors

    public Widget()
    {
    }

    public Widget(int typeId, int destination, Object payload)
    {
        this.typeId = typeId;
        this.subtype = destination;
        this.payload = payload;
    }

    public Widget(Widget source, int typeId, int destination, Object payload)
    {
        this.parent = source.parent;
        this.typeId = typeId;
        this.subtype = destination;
        this.payload = payload;
    }

    /**
     * The host is also the parent, so GameMain must be a Handler2.
     */
    public Widget(GameMain gameMain, int typeId, int destination, Object payload)
    {
        this.host = gameMain;
        this.parent = this.host;
        this.subtype = destination;
        this.payload = payload;
        this.typeId = typeId;
    }

    public Widget(Handler2 handler, int typeId, int subtype, Object payload)
    {
        this.parent = handler;
        this.typeId = typeId;
        this.subtype = subtype;
        this.payload = payload;
    }

    /**
     * Constructor for file import.
     */
    public Widget(ObjectReader reader) throws IOException
    {
        // Reads type, subtype and payload with the same layout writeBody writes.
        this.read(reader);
    }

    /**
     * GameMain.lastPointerX minus the host renderer's x translation.
     */
    public final int pointerX()
    {
        // Subtracts only when a host exists; a host whose renderer is null throws.
        int x = GameMain.lastPointerX;
        if (this.host != null)
            x -= this.host.renderer.getTranslateX();
        return x;
    }

    /**
     * Move the host renderer to the component and clip to its size.
     * The returned restorer undoes this.
     */
    public final PositionRestorer attach(Element component)
    {
        PositionRestorer restorer = null;
        if (this.host != null && this.host.renderer != null)
        {
            // The restorer must capture the origin before the translate below so run can return to
            // it.
            restorer = new PositionRestorer(this);
            if (this.host != null)
            {
                this.host.renderer.translate(component.x, component.y);
                // Clip is pushed at 0,0 because the translate has already moved the origin to the
                // component.
                this.host.renderer.push(0, 0, component.getWidth(), component.getHeight());
            }
        }
        return restorer;
    }

    /**
     * Set host screen width and height — the returned memento restores them.
     */
    public final PositionMemento setScreenSize(int width, int height)
    {
        // The memento must be made before the screen size changes, since it saves the current
        // values.
        PositionMemento saved = new PositionMemento(this);
        try
        {
            // With no host this throws NullPointerException, which is printed and ignored; the
            // memento is still returned.
            this.host.screenWidth = width;
            this.host.screenHeight = height;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // For codeAll with an IntValue payload, the payload mirrors the new width so
        // PositionMemento sees them agree.
        if (this.subtype == Codes.codeAll && this.payload instanceof IntValue)
        {
            ((IntValue) this.payload).value = width;
        }
        return saved;
    }

    /**
     * Translate the host renderer and shrink the host screen size.
     */
    public final void adjust(int dx, int dy, int dw, int dh)
    {
        // Unlike the memento methods, nothing here saves the old values for undo.
        if (this.host != null && this.host.renderer != null)
        {
            this.host.renderer.translate(dx, dy);
            this.host.screenWidth -= dw;
            this.host.screenHeight -= dh;
            if (this.subtype == Codes.codeAll && this.payload instanceof IntValue)
            {
                ((IntValue) this.payload).value = this.host.screenWidth;
            }
        }
    }

    // Persistable
    @Override
    public void write(ObjectWriter writer) throws IOException
    {
        // Subclasses may override write; writeBody keeps the base layout callable.
        this.writeBody(writer);
    }

    @Override
    public void read(ObjectReader reader) throws IOException
    {
        this.typeId = reader.readInt();
        this.subtype = reader.readInt();
        // The payload carries its own type code, so any codec type or null may follow.
        this.payload = ObjectCodec.read(reader);
    }

    /**
     * GameMain.lastPointerY minus the host renderer's y translation.
     */
    public final int pointerY()
    {
        int y = GameMain.lastPointerY;
        if (this.host != null)
            y -= this.host.renderer.getTranslateY();
        return y;
    }

    /**
     * Like attach, but the origin moves 4 left and 2 up,
     * and the clip grows by 8 in width and 6 in height.
     */
    public final PositionRestorer attachPadded(Element component)
    {
        // Example: component at 20,10 sized 100 by 50 is drawn from 16,8 with a 108 by 56 clip.
        PositionRestorer restorer = null;
        if (this.host != null && this.host.renderer != null)
        {
            restorer = new PositionRestorer(this);
            if (this.host != null)
            {
                this.host.renderer.translate(component.x - 4, component.y - 2);
                this.host.renderer.push(0, 0, component.getWidth() + 4 + 4, component.getHeight() + 2 + 4);
            }
        }
        return restorer;
    }

    /**
     * Scale host screen size by percentages — the returned memento restores it.
     */
    public final PositionMemento scale(int percentX, int percentY)
    {
        PositionMemento memento = new PositionMemento(this);
        try
        {
            // Integer division truncates: width 333 at 50 percent gives 166.
            this.host.screenWidth = this.host.screenWidth * percentX / 100;
            this.host.screenHeight = this.host.screenHeight * percentY / 100;
            if (this.subtype == Codes.codeAll && this.payload instanceof IntValue)
            {
                ((IntValue) this.payload).value = this.host.screenWidth;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return memento;
    }

    /**
     * Shared write logic — writes type, subtype and payload.
     */
    public final void writeBody(ObjectWriter writer) throws IOException
    {
        writer.writeInt(this.typeId);
        writer.writeInt(this.subtype);
        // The cast throws ClassCastException if the payload is not Persistable; a null payload is
        // written as code -1.
        ObjectCodec.write(writer, (Persistable) this.payload);
    }

    /**
     * Host renderer's x translation.
     */
    public final int originX()
    {
        // Throws with no host, unlike the guarded methods.
        return this.host.renderer.getTranslateX();
    }

    /**
     * Shrink host screen size by (dw, dh) — the returned memento restores it.
     */
    public final PositionMemento shrink(int dw, int dh)
    {
        PositionMemento memento = new PositionMemento(this);
        try
        {
            // No translation happens.
            this.host.screenWidth -= dw;
            this.host.screenHeight -= dh;
            if (this.subtype == Codes.codeAll && this.payload instanceof IntValue)
            {
                ((IntValue) this.payload).value = this.host.screenWidth;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return memento;
    }

    /**
     * Host renderer's y translation.
     */
    public final int originY()
    {
        return this.host.renderer.getTranslateY();
    }

    /**
     * Translate the host renderer by (x, y).
     */
    public final void translate(int x, int y)
    {
        if (this.host != null && this.host.renderer != null)
        {
            this.host.renderer.translate(x, y);
        }
    }

    // Object
    @Override
    public String toString()
    {
        // A null result shows as "...", and the codes are turned into names by Codes.decode.
        String result = "CLASS{" + 11 + "}";
        if (this.result != null)
        {
            result += this.result.toString() + "=";
        }
        else
        {
            result += "...=";
        }
        result = result + Codes.decode(this.typeId) + "." + Codes.decode(this.subtype) + "(";
        if (this.payload != null)
        {
            result += this.payload.toString();
        }
        result += ")";
        return result;
    }
}
