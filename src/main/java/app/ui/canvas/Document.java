/*
 * A full-width rich text box that reads a title and body size percentages from an HTML-like asset,
 * and keeps a start and end element reported through menu-down and menu-up events. handle lets the
 * superclass process each event first and then answers only events addressed by nameCode or
 * codeThis. write and read store the selection, both items, the visibility flag and the title
 * ahead of the superclass state. isVisible reports the flagged field.
 */
package app.ui.canvas;

import app.util.ErrorReporter;
import app.assets.AssetLoader;
import app.data.ObjectCodec;
import app.data.TextPersistable;
import app.data.Widget;
import app.format.StandardStyle;
import app.io.stream.HtmlLexer;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.io.stream.TextTag;
import messages.Codes;
import messages.Handler2;
import app.ui.Element;
import app.ui.Selectable;
import app.ui.pager.FlaggedWidget;

import java.io.IOException;
import java.io.InputStream;

public final class Document extends RichTextBox implements TextPersistable, Selectable, Handler2 {
    public Element startItem;
    public Element endItem;
    private String title = null;
    public boolean flagged = false;
    private boolean selected = false;

    public Document() {
        super(StandardStyle.style1);
        setXFill();
        setTopMargin(1);
        setBottomMargin(3);
    }

    /**
     * Scans tags in order: a title tag's text up to the next tag becomes the title. The first body
     * tag turns its width and height fractions into percentages and ends the scan; for example,
     * width "0.5" gives setXPercent(50). Any exception, such as a malformed number, is reported
     * rather than thrown, and fields set before it keep their values.
     */
    private void parseAttributes(HtmlLexer lexer) {
        try {
            TextTag tag = new TextTag();

            while (tag.parse(lexer)) {
                if (!tag.isText && tag.isTag("title")) {
                    this.title = lexer.readUntilTag();
                    continue;
                }

                if (!tag.isText && tag.isTag("body")) {
                    if (tag.lookupValue("width")) {
                        // The int cast truncates, so a width of 0.333 becomes 33 percent.
                        setXPercent((int) (Float.parseFloat(tag.getValue()) * 100));
                    }
                    if (tag.lookupValue("height")) {
                        setYPercent((int) (Float.parseFloat(tag.getValue()) * 100));
                    }
                    return;
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(this, e);
        }
    }

    @Override
    public final void handle(Widget pe) {
        super.handle(pe);

        // Both the element's own name code and codeThis address this document.
        if (pe.typeId == nameCode || pe.typeId == Codes.codeThis) {
            if (pe.subtype == Codes.codeMenuDown) {
                if (pe.payload instanceof FlaggedWidget) {
                    this.startItem = (FlaggedWidget) pe.payload;
                }
                // The result always receives the current item, even when the payload is not a
                // flagged widget.
                pe.result = this.startItem;
            }
            if (pe.subtype == Codes.codeMenuUp) {
                if (pe.payload instanceof FlaggedWidget) {
                    this.endItem = (FlaggedWidget) pe.payload;
                }
                pe.result = this.endItem;
            }
        }
    }

    @Override
    public final void write(ObjectWriter out) throws IOException {
        // The marker byte 93 and state byte 0 come first; read checks both and reads nothing more,
        // superclass state included, if either differs.
        out.writeByte(93);
        out.writeByte(0);
        out.writeBoolean(this.selected);
        ObjectCodec.write(out, this.startItem);
        ObjectCodec.write(out, this.endItem);
        out.writeBoolean(this.flagged);
        out.writeString(this.title);
        // Superclass state is written last, so read must consume the fields in exactly this order
        // before delegating.
        super.write(out);
    }

    @Override
    public final void read(ObjectReader buf) throws IOException {
        int code = buf.readByte();
        if (code == 93) {
            int state = buf.readByte();
            if (state == 0) {
                this.selected = buf.readBoolean();
                this.startItem = (Element) ObjectCodec.read(buf);
                this.endItem = (Element) ObjectCodec.read(buf);
                this.flagged = buf.readBoolean();
                this.title = buf.readString();
                super.read(buf);
            }
        }
    }

    @Override
    public final void loadAsset(String path) throws IOException {
        InputStream source = AssetLoader.open("/" + path);
        HtmlLexer lexer = new HtmlLexer(source);
        parseAttributes(lexer);
        // parseAttributes reports its own errors instead of throwing, so the stream is closed once
        // parsing returns.
        source.close();
    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

    @Override
    public final boolean isVisible() {
        // Visibility mirrors flagged. ScrollPane uses it through Selectable to centre a short
        // document vertically.
        return this.flagged;
    }

    @Override
    public final String toString() {
        return "CLASS{34}";
    }

}
