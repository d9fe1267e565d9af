/*
 * Ties the network channel, the stack of dialogs and per-frame drawing together. The constructor
 * wires three style handlers, a Receiver that only queues messages, the host list and channel, and
 * the two tick threads; it reads GameView.context, so that must already be set. Each frame,
 * handle(ClassRecord) drains the queue, gives each message to the first style handler whose id
 * matches or else to the dialog stack, then applies a pending back, relayout, input and painting
 * in that order. Static flags such as relayoutReason, restart and the last pointer position are
 * shared with other code and consumed by the frame.
 */
package app.main;

import Mine.Main.R;
import Mine.cache.ResourceCache;
import app.channel.Channel;
import app.channel.ChannelAdapter;
import app.container.TabPanel;
import app.data.ClipStack;
import app.data.Dimensions;
import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.format.FormatProvider;
import app.graphics.Renderer;
import app.net.ConnectionListener;
import app.net.HostList;
import app.style.CodeStyleCache;
import app.style.NamedStyleCache;
import app.style.StyleHandler;
import app.style.StyleTable;
import app.ui.Element;
import app.ui.canvas.RichTextBox;
import app.ui.canvas.RunningLine;
import app.util.ErrorReporter;
import app.view.GameView;
import messages.Codes;
import messages.Handler2;
import messages.Receiver;
import values.Value;

import java.util.Vector;

/**
 * Центр программы: связывает сеть, стопку диалогов и кадр отрисовки; создаётся GameView на потоке
 * GL при первом кадре.
 */
public final class GameMain implements Handler2, ConnectionListener {
    /**
     * Set by the constructor; addToTicker and addDialogue reach the ticker and dialogs through it,
     * so they need a GameMain to exist first.
     */
    public static GameMain instance;
    /**
     * A non-zero reason code asks for a layout pass at the next frame.
     */
    public static byte relayoutReason = 0;
    public static int pendingRequests = 0;
    /**
     * The last pointer position, x and y.
     */
    public static int lastPointerX;
    public static int lastPointerY;
    /**
     * Volatile so a request made on another thread is seen by the frame; it is read and cleared
     * only while a dialog is open.
     */
    private static volatile boolean restart = false;

    /**
     * Both name the same ClipStack, taken from the frame at the start of every
     * handle(ClassRecord).
     */
    public ClipStack renderer;
    public ClipStack view;
    public int screenWidth;
    public int screenHeight;
    public int linkClicks = 0;
    /**
     * While guard is active the frame skips all pointer and key input but still lays out and
     * paints.
     */
    public final Switch guard = new Switch();
    public final Switch gameEngine = new Switch();
    public final IconStore iconStore = new IconStore();
    public final Sender sender = new Sender();
    public final Receiver messageHandler;

    private final GameView owner;
    private final StyleHandler[] handlers;
    private final StyleTable styleTable;
    private final RunningLine ticker;
    private final DialogStack dialogs;
    private final LogoScreen logo;
    private final HostList hostList;
    private final Channel channel;
    /**
     * The Receiver callback appends here and the frame drains it; both sides lock on this Vector,
     * so queueing from the network thread never races the drain.
     */
    private final Vector incoming = new Vector();
    /**
     * Set by requestBack on the UI thread and consumed once by the next frame.
     */
    private volatile boolean backPending = false;

    public GameMain(GameView owner) {
        instance = this;
        this.owner = owner;
        // The table is placed last in handlers, after the two caches, and is also where setTheme
        // gets the default theme.
        this.styleTable = new StyleTable(Codes.codeStyle);
        this.handlers = new StyleHandler[]{
            new CodeStyleCache(Codes.codeMemory), new NamedStyleCache(Codes.codeMemoryQuery), this.styleTable
        };
        this.ticker = new RunningLine();
        this.dialogs = new DialogStack();
        this.logo = new LogoScreen();
        this.logo.initStyle();
        // The callback only queues; the message is handled later on the frame thread, where
        // dialogs and renderer are used.
        this.messageHandler = new Receiver(new Handler2() {
            @Override
            public void handle(Widget message) {
                synchronized (incoming) {
                    incoming.addElement(message);
                }
            }
        });
        // The host list is built from the string array in the app resources, which is why
        // GameView.context must be set before construction.
        this.hostList = new HostList(GameView.context.getResources().getStringArray(R.array.hosts));
        this.hostList.listener = this;
        this.channel = new Channel(this.hostList, new ChannelAdapter[]{this.messageHandler, ResourceCache.INSTANCE});
        Widget.gameHandler = this;
        Widget.serverSender = new SendListener(this);
        // Created last, once every field they can reach through this instance has been set.
        new TickThread(this);
        new DialogTickThread(this);
    }

    /**
     * Asks for a new layout and a full redraw at the next frame.
     */
    public static void requestRestart() {
        restart = true;
    }

    /**
     * Puts a box that asked for it on the running line at the top of the screen.
     */
    public static void addToTicker(RichTextBox box) {
        instance.ticker.items.addElement(box);
    }

    /**
     * Opens a popup list at x, y.
     */
    public static void addDialogue(TabPanel list, int x, int y) {
        list.x = x;
        list.y = y;
        list.styleFlags = 0;
        instance.dialogs.push(list);
    }

    /**
     * Drops the connection; the next tick connects again.
     */
    public final void reconnect() {
        this.hostList.disconnect();
    }

    public final void onError(Exception ex) {
        ErrorReporter.report(this, ex);
    }

    public final void handleRotation() {
        requestRestart();
    }

    /**
     * Back from the UI thread: false with no dialog open, else the top dialog goes back at the
     * next frame.
     */
    public final boolean requestBack() {
        // False with an empty stack leaves the back action to the caller; otherwise it is only
        // flagged here and acted on inside the next frame.
        if (this.dialogs.isStackEmpty()) {
            return false;
        }
        this.backPending = true;
        return true;
    }

    @Override
    public final void onDisconnected() {
        // A dropped connection resets the channel; Sender.tick connects again because the host
        // list is no longer ready.
        this.channel.reset();
    }

    @Override
    public final void handle(Widget message) {
        // The first handler whose handlerId equals the message type takes it, so the array order
        // decides; a message no handler claims goes to the dialog stack.
        for (int i = 0; i < this.handlers.length; i++) {
            if (this.handlers[i].handlerId == message.typeId) {
                this.handlers[i].handle(message);
                return;
            }
        }
        this.dialogs.handle(message);
    }

    /**
     * One frame: server messages, layout, input and painting.
     */
    public final void handle(ClassRecord frame) {
        this.renderer = this.view = frame.renderer;
        // The resource cache advances once per frame, before any queued message is handled.
        ResourceCache.INSTANCE.tick();
        Widget[] received;
        // Copy and clear under the lock, then handle outside it, so the network thread can keep
        // queueing; a message that arrives during handling waits for the next frame.
        synchronized (this.incoming) {
            received = new Widget[this.incoming.size()];
            this.incoming.copyInto(received);
            this.incoming.removeAllElements();
        }
        for (int i = 0; i < received.length; i++) {
            // Queued messages get this object as host and parent before dispatch.
            received[i].host = this;
            received[i].parent = this;
            this.handle(received[i]);
        }
        if (this.backPending) {
            this.backPending = false;
            // A back request reaches only the top dialog, as a mouse message with code
            // codeHistory0.
            this.dialogs.sendToTop(new Widget(this, Codes.codeMouse, Codes.codeHistory0, null));
        }
        // With no dialog open only the logo and ticker run; restart is left set here and is acted
        // on once a dialog exists.
        if (this.dialogs.isStackEmpty()) {
            this.setTheme();
            this.screenWidth = GameView.viewport.width;
            this.screenHeight = GameView.viewport.height;
            this.logo.onGame(this);
            if (relayoutReason != 0) {
                relayoutReason = 0;
                this.ticker.handle(new Widget(this, Codes.codeAllTargets, Codes.codeAll, new IntValue(this.screenWidth)));
            }
        } else {
            // A relayout reason or a restart measures the screen again and sends codeAll with the
            // new width to every dialog and the ticker; after a rotation from 480x800 to 800x480,
            // for example, they receive IntValue 800.
            if (relayoutReason != 0 || restart) {
                relayoutReason = 0;
                restart = false;
                this.setTheme();
                this.screenWidth = GameView.viewport.width;
                this.screenHeight = GameView.viewport.height;
                Widget all = new Widget(this, Codes.codeAllTargets, Codes.codeAll, new IntValue(this.screenWidth));
                this.dialogs.handle(all);
                this.dialogs.refreshTop();
                this.ticker.handle(all);
            }
            // Input goes to the dialogs before the hover pass and the paint, so a press in this
            // frame is reflected in what is drawn.
            if (!this.guard.active) {
                this.input(frame);
            }
            // Every frame sends a hover update, marks the stack for redraw and paints it, whether
            // or not anything changed.
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseOn, null));
            this.dialogs.redraw = true;
            this.dialogs.handle(new Widget(this, Codes.codeVisible, Codes.codePaint, this.renderer));
        }
        // The ticker is painted after the dialogs in both branches, so it lies over them.
        this.ticker.handle(new Widget(this, Codes.codeVisible, Codes.codePaint, this.renderer));
        this.renderer.checkBalance("GameMain");
    }

    /**
     * Gives the renderer the default theme; a new one has the text measured again and the
     * renderer's current style resolved again.
     */
    private void setTheme() {
        FormatProvider theme = this.styleTable.getDefaultStyle();
        // Only a different theme advances the renderer id and resets the colour; setTarget itself
        // runs every call, with the current display density.
        if (theme != null && theme != this.renderer.target) {
            Renderer.advanceId();
            this.renderer.setColor(0);
        }
        this.renderer.setTarget(theme, GameView.context.getResources().getDisplayMetrics().densityDpi);
    }

    private void input(ClassRecord frame) {
        if (frame.pointerDown != null) {
            // The pointer records carry their coordinates in width and height.
            lastPointerX = frame.pointerDown.width;
            lastPointerY = frame.pointerDown.height;
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseDown, Codes.codeTypeTwo));
        }
        if (frame.pointerMove != null) {
            // A move is sent as the distance from the last known position: last 100,200 and a move
            // to 130,190 gives Dimensions 30,-10.
            Dimensions delta = new Dimensions(frame.pointerMove.width - lastPointerX, frame.pointerMove.height - lastPointerY);
            lastPointerX = frame.pointerMove.width;
            lastPointerY = frame.pointerMove.height;
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseMove, delta));
        }
        if (frame.pointerUp != null) {
            lastPointerX = frame.pointerUp.width;
            lastPointerY = frame.pointerUp.height;
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseUp, null));
            // A tap adds a click after the up, on the same frame.
            if (frame.tapped) {
                this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseClick, Codes.codeFlagTrue));
            }
        }
        // Key steps become four flags, negative x, positive x, negative y, positive y; keyStepX of
        // -1 and keyStepY of 0 give true, false, false, false.
        if (frame.keyStepX != 0 || frame.keyStepY != 0) {
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseMove,
                new ByteValue(frame.keyStepX < 0, frame.keyStepX > 0, frame.keyStepY < 0, frame.keyStepY > 0)));
        }
        if (frame.centerPressed) {
            this.dialogs.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseClick, null));
        }
        // The menu key clicks the primary item directly instead of sending the click through the
        // dialog stack.
        if (frame.menuPressed) {
            Element primary = this.dialogs.getPrimaryItem();
            if (primary != null) {
                primary.handle(new Widget(this, Codes.codeMouse, Codes.codeMouseClick, null));
            }
        }
    }

    @Override
    public final String toString() {
        return "GameMain";
    }

    /**
     * A flag that one thread sets and another reads.
     */
    public static final class Switch {
        public volatile boolean active = false;

        public final void setActive(boolean active) {
            this.active = active;
        }
    }

    /**
     * The icons of the dialogs by index.
     */
    public static final class IconStore {
        private final Vector icons = new Vector();

        public final Value getIcon(int index) {
            // A negative or too-large index yields null rather than throwing.
            return index >= 0 && index < this.icons.size() ? (Value) this.icons.elementAt(index) : null;
        }
    }

    /**
     * Called when a file arrives.
     */
    public static final class Counter {
        public static void update() {
            requestRestart();
        }
    }

    /**
     * The network pump that the tick threads run.
     */
    public final class Sender {
        /**
         * Connects when not connected, else reads what the server sent.
         */
        public final void tick() throws java.io.IOException {
            // A tick that connects returns without reading; reading starts with the next tick once
            // the host list is ready.
            if (!hostList.isReady()) {
                hostList.connect();
                return;
            }
            channel.processIncoming();
        }

        public final void flush() throws java.io.IOException {
            channel.flushOutput();
        }
    }
}
