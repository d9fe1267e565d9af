/*
 * Shows the logo page as a message sink by placing a flagged document inside a window panel. The
 * constructor binds the document to the panel, initStyle gives the page its default format and the
 * panel its framed margins, and every message is passed straight to the panel, so the panel does
 * all layout and drawing.
 */
package app.main;

import app.data.Widget;
import app.format.SimpleFormat;
import app.layout.Margins;
import messages.Codes;
import app.ui.canvas.Document;
import app.container.WindowPanel;
import values.RectValue;

/**
 * Logo dialog panel
 */
final class LogoScreen implements MessageSink {
    private final WindowPanel root = new WindowPanel();
    public final Document logoPage = new Document();

    public LogoScreen() {
        this.logoPage.flagged = true;
        // The document is attached once here, so initStyle can later restyle it and the panel
        // without binding it again.
        this.root.setData(this.logoPage);
    }

    public final void initStyle() {
        this.logoPage.defaultStyle = new SimpleFormat(false, false, 0, (byte) 2, (byte) 0);
        this.root.frameStyle = new Margins(new RectValue("!Style/WindowLogo.png", 5397095, 33, 33, 33, 33));
    }

    @Override
    public final void handle(Widget message) {
        // There is no filtering, so the panel receives each message unchanged.
        this.root.handle(message);
    }

    @Override
    public final void onGame(GameMain main) {
        // Order matters: the size message first, then mouse enable, then a paint with the
        // renderer.
        this.root.handle(new Widget(main, Codes.codeAllTargets, Codes.codeAll, null));
        this.root.handle(new Widget(main, Codes.codeMouse, Codes.codeMouseOn, null));
        this.root.handle(new Widget(main, Codes.codeAllTargets, Codes.codePaint, main.renderer));
    }
}
