/*
 * Shows one piece of content that is either handed in as a ready object or named by a source
 * string. A source starting with '@' is parsed into a type, a subtype and integer parameters, and
 * sent as a message to Widget.serverSender once the view has been painted. Any other source is
 * fetched from ResourceCache on each pass while parsing is pending. handle consumes its own
 * name-code commands and reload messages; for everything else it translates into local
 * coordinates, resolves the source, paints a highlight frame, forwards the message to the content
 * and flags a relayout when the size changes. contentObject is the latest requested content and
 * currentContent the one actually used, and both are changed under the instance lock together with
 * the parse flags.
 */
package app.ui.canvas;

import Mine.cache.ResourceCache;
import app.util.ErrorReporter;
import app.data.ClipStack;
import app.data.ItemList;
import app.data.ObjectCodec;
import app.data.Persistable;
import app.data.Widget;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.format.StandardStyle;
import app.format.Style;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.main.GameMain;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;
import app.ui.Selectable;
import app.ui.TabElement;
import widgets.Sized;
import app.dialog.CameraStarter;
import app.dialog.state.CameraSession;
import app.graphics.ImageAsset;

import java.io.IOException;

/**
 * Компонент, показывающий контент, заданный ссылкой-источником или
 * переданный готовым объектом.
 */
public final class ContentView extends TabElement implements Selectable {

    /**
     * Content in use for painting and forwarding; it follows contentObject at the next handle and
     * can also be set by a reload or by copyContentFrom.
     */
    private Persistable currentContent;
    /**
     * True while source still has to be resolved; cleared once an '@' message is sent or when
     * content is set directly.
     */
    private boolean parsePending = true;
    public boolean changed = false;
    private int savedWidth = 0;
    private int savedHeight = 0;
    private boolean focused = false;
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Set by a mouse-on message when a script is attached and cleared after the next paint, so it
     * requests one framed paint.
     */
    private boolean repaintNeeded = false;
    private boolean painted = false;

    private String source = null;
    private Persistable contentObject = null;

    /**
     * New empty instance
     */
    public ContentView() {
        this(StandardStyle.contentStyle);
    }

    public ContentView(ObjectReader xiParam) throws IOException {
        this();
        read(xiParam);
    }

    public ContentView(Style initStyle) {
        super(initStyle);
    }

    public ContentView(String xiSource, Style initStyle) {
        this(initStyle);
        setSource(xiSource);
    }

    private void parseSource(boolean xiPainted) {
        if (parsePending) {
            if (source == null) {
                contentObject = null;
            } else if (source.charAt(0) == '@') {
                // Источник вида "@тип.подтип(параметры)" порождает сообщение
                if (xiPainted) {
                    final int dot = source.indexOf('.');
                    int from = source.indexOf('(');
                    if (dot == -1) {
                        ErrorReporter.reportMessage(this, "Ненайдена точка в имени файла! Имя файла\"=" + source + "\"");
                    } else {
                        // Without '(' the subtype runs to the end of the string and from then
                        // points past it, so neither ',' nor ')' is found and the parameter is
                        // null.
                        if (from < 0) from = source.length();
                        int id;
                        id = Codes.encode(source.substring(1, dot));
                        final int sub = Codes.encode(source.substring(dot + 1, from));
                        // Обрабатываем параметры
                        from++;
                        int end = source.indexOf(',', from);
                        final Object parameter;
                        if (end > 0) {
                            // Много параметров
                            final ItemList params = new ItemList();
                            while (end > 0) {
                                params.add(new IntValue(Integer.parseInt(source.substring(from, end))));
                                end++;
                                from = end;
                                end = source.indexOf(',', from);
                            }
                            end = source.length();
                            // The last item ends one character before the end of the string,
                            // dropping the closing bracket: in "(1,2)" the final substring is "2".
                            params.add(new IntValue(Integer.parseInt(source.substring(from, end - 1))));
                            parameter = params;
                        } else {
                            end = source.indexOf(')', from);
                            if (end > 0) {
                                // Один параметр
                                parameter = new IntValue(Integer.parseInt(source.substring(from, end)));

                            } else {
                                parameter = null;
                            }
                        }
                        // Only this path clears parsePending for an '@' source, so until the first
                        // paint no message is sent and the check repeats on every handle.
                        Widget.serverSender.handle(new Widget(Widget.serverSender, id, sub, parameter));
                        parsePending = false;
                        changed = true;
                    }
                }
            } else {
                // parsePending is left set here, so the cache is asked again on each pass, which
                // lets images dropped by the finally block in handle be fetched again.
                contentObject = ResourceCache.INSTANCE.getResource(source, xiPainted);

            }
        }
    }

    /**
     * Name code of document content, or codeEmpty for anything else; reload messages addressed to
     * this code are taken by this view.
     */
    private int getContentType() {
        synchronized (this) {
            final int result;
            if ((contentObject != null) && contentObject instanceof Document) {
                result = ((Document) contentObject).nameCode;
            } else {
                result = Codes.codeEmpty;
            }
            return result;
        }
    }

    @Override
    public final void handle(Widget xiParam) {

        // Messages of this view's own name code are consumed here and not passed to the
        // superclass.
        if (nameCode == xiParam.typeId) {
            // Camera and file commands start a CameraStarter or a CameraSession on this view, and
            // handling ends there.
            if (xiParam.subtype == Codes.codeCamera) {
                new CameraStarter(this);
                return;
            }
            if (xiParam.subtype == Codes.codeFileEx) {
                new CameraSession(this);
                return;
            }
            if (xiParam.subtype == Codes.codeValue) {
                // Hands the previous content back to the sender through result before replacing it.
                xiParam.result = contentObject;
                // A payload that is not Persistable leaves the content as it is, although result
                // has already been filled.
                if (xiParam.payload instanceof Persistable) setContent((Persistable) xiParam.payload);

                return;
            }
        }

        // Mouse-on only marks the frame for the next paint and still falls through to the general
        // handling below.
        if (xiParam.subtype == Codes.codeMouseOn && (script != null)) {
            repaintNeeded = true;
        } else if (((xiParam.subtype == Codes.codeReload) || (xiParam.subtype == Codes.codeReloadAlt)) &&
            (
                (xiParam.typeId == getContentType()) ||
                    (xiParam.typeId == Codes.codeAllTargets) ||
                    (xiParam.typeId == Codes.codeThis) ||
                    (xiParam.typeId == Codes.codeVisible)
            )) {
            // Перезагрузка контента: новая ссылка-источник или готовый документ
            if ((xiParam.payload instanceof StringValue)) {
                // A new source drops the old content and is resolved on the next handle, not here.
                synchronized (this) {
                    source = ((StringValue) xiParam.payload).value;
                    contentObject = null;
                    parsePending = true;
                    return;
                }
            }
            if (xiParam.payload instanceof Document) {
                synchronized (this) {
                    // When the new document has alpha and the message carries a history, the old
                    // document (or null) and the new one are recorded before the swap.
                    if (
                        ((Document) xiParam.payload).hasAlpha() &&
                            (xiParam.history != null)
                    ) {
                        xiParam.history.recordContainerForm(
                            this,
                            (contentObject instanceof Document) ?
                                ((Document) contentObject) :
                                null,
                            (Document) xiParam.payload);
                    }
                    // Both fields take the document at once, so it is used without waiting for the
                    // next pass, and parsePending is cleared so the old source is not resolved
                    // over it.
                    contentObject = currentContent = (Document) xiParam.payload;
                    GameMain.relayoutReason = 3;
                    parsePending = false;
                    return;
                }
            }
            // Any other payload is reported, and the message goes no further.
            ErrorReporter.reportMessage(this, "Неправельный тип пораметра для саобщения MSG_RELOAD. xcP.cParametres="
                + ErrorReporter.describe(xiParam.payload));
            return;
        }

        super.handle(xiParam);
        try {
            // Content sees coordinates relative to this view; the inner finally undoes the shift
            // even if a handler throws.
            xiParam.translate(this.x, y);
            try {
                synchronized (this) {
                    // A zero width means nothing has been measured yet, so the size read from the
                    // stream is used until Sized content supplies its own.
                    if (width == 0) {
                        width = savedWidth;
                        height = savedHeight;
                    }
                    // painted latches on the first paint message and is only ever set to true, so
                    // '@' messages and painted resource loads are enabled from then on.
                    if (xiParam.subtype == Codes.codePaint) painted = true;

                    parseSource(painted);
                    // A null contentObject keeps the current content, which is how content shared
                    // through copyContentFrom is kept.
                    if ((contentObject != null) && (currentContent != contentObject)) {
                        currentContent = contentObject;
                    }
                    if (currentContent != null) {

                        if ((xiParam.subtype == Codes.codePaint) && (xiParam.payload instanceof ClipStack)) {
                            if (repaintNeeded || context.isCurrentLink()) {
                                final ClipStack paint = (ClipStack) xiParam.payload;
                                paint.setColor(0xffffaa);
                                // The frame sits one pixel outside the view on each side: width
                                // 100 gives a frame 102 wide starting at -1.
                                paint.drawFrame(-1, -1, width + 2, height + 2);
                            }
                            repaintNeeded = false;

                        }

                        // Sized content sets the view size, which feeds the relayout check below.
                        if (currentContent instanceof Sized) {
                            width = ((Sized) currentContent).getWidth();
                            height = ((Sized) currentContent).getHeight();
                        }
                        // Handler content receives every message itself; otherwise only a paint is
                        // acted on, drawing the image asset or, when it has no bitmap, the cached
                        // "!img.png" image.
                        if (currentContent instanceof Handler2) {
                            ((Handler2) currentContent).handle(xiParam);
                        } else if ((xiParam.subtype == Codes.codePaint) && currentContent instanceof ImageAsset) {
                            if (((ImageAsset) currentContent).hasBitmap())
                                ((ClipStack) xiParam.payload).drawImage(source, ((ImageAsset) currentContent), 0, 0);

                            else ((ClipStack) xiParam.payload).drawImage("img", ResourceCache.INSTANCE.getImage("!img.png"), 0, 0);
                        }
                    }

                    // Any size change since the last pass flags a relayout through GameMain.
                    if ((lastWidth != width) || (lastHeight != height)) {
                        lastWidth = width;
                        lastHeight = height;
                        GameMain.relayoutReason = 4;
                    }
                }

                // When a script is attached, a mouse-move-init message that nobody has answered is
                // answered with codeTypeTwo.
                if ((xiParam.subtype == Codes.codeMouseMoveInit) && (script != null)) {
                    if (xiParam.result == null)
                        xiParam.result = Codes.codeTypeTwo;
                }
                // The script gets only messages of this view's own name code that the early
                // branches did not consume.
                if ((xiParam.typeId == nameCode) && (script != null)) script.handle(xiParam);
            } finally {
                xiParam.translate(-x, -y);
            }
        } finally {
            // Картинки, загруженные по ссылке-источнику, не удерживаем
            synchronized (this) {
                // Only images reached through a source are dropped; they are fetched again from
                // ResourceCache on the next pass while parsePending is still set.
                if ((source != null) &&
                    ((contentObject instanceof ImageAsset) ||
                        (currentContent instanceof ImageAsset))
                ) {
                    contentObject = null;
                    currentContent = null;
                }
            }
        }
    }

    /**
     * Sets the requested content directly; currentContent catches up on the next handle, and
     * source is not resolved over it.
     */
    public final void setContent(Persistable xiContent) {
        synchronized (this) {
            parsePending = false;
            contentObject = xiContent;
            changed = true;
        }
    }

    /**
     * Shares the other view's content reference; this view's contentObject stays as it was.
     */
    public final void copyContentFrom(ContentView other) {
        if (other != null)
            currentContent = other.currentContent;
    }

    @Override
    public final void write(ObjectWriter xoParam) throws IOException {
        super.write(xoParam);
        // Fields go out as source, then content, then, from stream version 17, the saved size;
        // read follows the same order.
        xoParam.writeString(source);
        ObjectCodec.write(xoParam, contentObject);
        if (xoParam.version >= 17) {
            // Resolves a plain source before measuring, with painted false, so no '@' message is
            // sent while writing.
            parseSource(false);
            if (contentObject instanceof Sized) {
                savedWidth = ((Sized) contentObject).getWidth();
                savedHeight = ((Sized) contentObject).getHeight();
            }
            xoParam.writeCompactInt(savedWidth);
            // Height is written only after a positive width; a width of 0 is stored alone and read
            // back with height 0.
            if (savedWidth > 0) xoParam.writeCompactInt(savedHeight);

        }
    }

    @Override
    public final void read(ObjectReader xiParam) throws IOException {
        super.read(xiParam);
        source = xiParam.readString();
        contentObject = ObjectCodec.read(xiParam);
        // Parsing stays pending unless the stream held content without a source.
        if ((source == null) && (contentObject != null)) {
            parsePending = false;
        } else {
            parsePending = true;
        }
        if (xiParam.version >= 17) {
            savedWidth = xiParam.readCompactInt();
            if (savedWidth > 0) savedHeight = xiParam.readCompactInt();
            else savedHeight = 0;
        }
    }

    public final void setSource(String newSource) {
        synchronized (this) {
            source = newSource;
            parsePending = true;
            changed = true;
        }
    }

    /**
     * Selection and visibility come from Selectable content; otherwise selection falls back to
     * focused and visibility to false.
     */
    @Override
    public final boolean isSelected() {
        if (currentContent instanceof Selectable)
            return ((Selectable) currentContent).isSelected();

        else return focused;
    }

    @Override
    public final boolean isVisible() {
        if (currentContent instanceof Selectable) return ((Selectable) currentContent).isVisible();

        return false;
    }

    public final int getLayer() {
        return contentObject instanceof Document ? ((Document) contentObject).nameCode : Codes.codeEmpty;
    }

    /**
     * Returns the document's endItem, or null when the current content is not a Document.
     */
    public final Element getFirstView() {
        synchronized (this) {
            return (currentContent instanceof Document) ? ((Document) currentContent).endItem : null;
        }
    }

    public final Element getSecondView() {
        synchronized (this) {
            return (currentContent instanceof Document) ? ((Document) currentContent).startItem : null;
        }
    }

    @Override
    public final String toString() {
        return "CLASS{55}";
    }

}
