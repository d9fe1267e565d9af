/*
 * A text container that keeps its child elements in a ClipList and fills it either from markup
 * strings or by direct adds. handle answers Widget requests: it adds, removes and replaces
 * children, paints the background and overlay, hit-tests, moves focus between children and lays
 * them out through a LayoutElement. During handle the widget is first translated into box-local
 * coordinates and then shrunk by the margins before children see it, and finally blocks undo both
 * steps on every exit path. write and read must stay mirror images. They choose the field order by
 * stream version: styles are stored inline below 17 and by index from 17, the layout kind from 24,
 * and the top and bottom margins from 25.
 */
package app.ui.canvas;

import app.data.ObjectCodec;
import app.data.Placement;
import app.data.ItemList;
import app.data.Widget;
import app.data.value.ByteValue;
import app.data.value.IntValue;
import app.data.value.StringValue;
import app.format.AlignFormat;
import app.format.ColorTextFormat;
import app.format.ScriptLinkFormat;
import app.format.StandardStyle;
import app.format.Style;
import app.format.WrapperFormat;
import app.io.stream.FormatException;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.layout.flow.LayoutElement;
import app.layout.flow.LineBreakLayout;
import app.layout.flow.ProportionalLayout;
import app.layout.flow.RatioLayout;
import app.main.GameMain;
import messages.Codes;
import app.queue.ClipList;
import app.script.Command;
import app.script.SwitchNode;
import app.ui.Element;
import app.ui.ElementFactory;
import app.ui.TabElement;
import app.util.ErrorReporter;
import app.widget.Indicator;
import app.widget.Separator;
import app.widget.TextLabel;
import widgets.Panel;
import values.Value;

import java.io.IOException;

/**
 * Extends TabElement, whose nameCode lets requests, and reload replacements in a parent box,
 * address this box by name.
 */
public class RichTextBox extends TabElement {
	/**
	 * Shared by all instances. Each script link created by parseMarkup takes the next value, so
	 * the link styles get distinct names such as LinkScript0 and LinkScript1.
	 */
	private static int linkCounter;
	/**
	 * Base style for addText, addCenteredText and addBlueText. It is set to style1 whatever style
	 * the constructor receives.
	 */
	public Style defaultStyle;
    static {
    	RichTextBox.linkCounter = 0;
    }
    /**
     * Stored as flag 1 of the serialized flag byte. When it reads back true, read registers the
     * box with GameMain.addToTicker.
     */
    private boolean pendingRelayout;
    /**
     * The margins are subtracted from the widget area before children are handled and added back
     * to the laid-out size. Only left and right are serialized below version 25.
     */
    private int topMargin;
    private int bottomMargin;
    private int rightMargin;
    private int leftMargin;
    /**
     * When true, the background is painted 8 units wider on each side than the box.
     */
    private boolean hasTextLink;
    /**
     * Created lazily as a LineBreakLayout on the first layout request. write stores its kind as
     * byte 0, 1 or 2.
     */
    private LayoutElement layoutStrategy;
    /**
     * Painted behind the children. Its measured size also sets the minimum layout size.
     */
    public Value background;
    /**
     * Drawn over the child at currentIndex, sized to that child.
     */
    public Value overlay;
    public ClipList children;
    private int tempX;
    private int tempY;
    /**
     * Must be a valid child index whenever overlay is set and there are children, because paint
     * reads children.get(currentIndex).
     */
    public int currentIndex;
    /**
     * When true, a mouse-move-init request that has no result yet gets Codes.codeTypeTwo from this
     * box.
     */
    public boolean hasFocus;
    /**
     * Holds two bits, 1 and 2, read from flag4 and flag8 of the stored byte. hasAlpha tests for
     * either bit and isAlphaBlended for both (value 3).
     */
    private byte flags;
    /**
     * Set once, the first time the background measures positive in both dimensions. This keeps
     * relayoutReason 12 from being raised on every later paint.
     */
    private boolean backgroundSized;
    public RichTextBox() {
        this(StandardStyle.style1);
    }
	public RichTextBox(Style style) {
		super(style);
	    this.defaultStyle = StandardStyle.style1;
	    this.pendingRelayout = false;
	    this.topMargin = 0;
	    this.bottomMargin = 0;
	    this.rightMargin = 4;
	    this.leftMargin = 4;
	    this.hasTextLink = false;
	    this.layoutStrategy = null;
	    this.background = null;
	    this.overlay = null;
	    this.children = new ClipList();
	    this.tempX = 0;
	    this.tempY = 0;
	    this.currentIndex = 0;
	    this.hasFocus = false;
	    this.flags = 0;
	    this.backgroundSized = false;
	}
    // Parses "c.target.action(args);" where args are integers or quoted strings
    private Command parseCommand(final String s) {
		// Splits the text at the first two dots and the first parenthesis. For example,
		// "c.obj.act(1,'x');" gives kind 'c', the type encoded from "obj", the subtype encoded
		// from "act", and an ItemList payload of IntValue 1 and StringValue "x". An argument that
		// is not quoted goes through Integer.parseInt, so text that is not a number throws
		// NumberFormatException to the caller.
		final int firstDot = s.indexOf('.');
		final int secondDot = s.indexOf('.', firstDot + 1);
		final int openParen = s.indexOf('(');
		final Command command;
		// The first dot must be at index 1, so the kind is exactly one character, and a second dot
		// must follow. Otherwise an error naming the string is reported and null is returned.
		if (firstDot == 1 && secondDot != -1) {
			final char kind = s.charAt(0);
			final String typeName = s.substring(firstDot + 1, secondDot);
			final int type = Codes.encode(typeName);
			final int subtype = Codes.encode(s.substring(secondDot + 1, openParen));
			final int argsStart = openParen + 1;
			final int firstComma = s.indexOf(',', argsStart);
			Object payload;
			// A comma after "(" means several arguments, which are collected in an ItemList.
			// Otherwise there is a single payload or none.
			if (firstComma > 0) {
				int argStart = argsStart;
				final ItemList list = new ItemList();
				// Takes each argument that ends at a comma. Quoted arguments lose their first and
				// last characters and become StringValue; the rest become IntValue.
				for (int comma = firstComma; comma > 0; comma = s.indexOf(',', argStart)) {
					final String arg = s.substring(argStart, comma);
					if (arg.charAt(0) == '\'') {
						list.add(new StringValue(arg.substring(1, arg.length() - 1)));
					} else {
						list.add(new IntValue(Integer.parseInt(arg)));
					}
					argStart = comma + 1;
				}
				// The last argument ends two characters before the end of the string, which drops
				// the closing ")" and ";". In the example, substring(12, 15) gives "'x'".
				final String lastArg = s.substring(argStart, s.length() - 2);
				if (lastArg.charAt(0) == '\'') {
					list.add(new StringValue(lastArg.substring(1, lastArg.length() - 1)));
				} else {
					list.add(new IntValue(Integer.parseInt(lastArg)));
				}
				payload = list;
			} else {
				// With no comma, the argument runs up to the first ")". Empty parentheses, as in
				// "c.a.b();", give a null payload.
				final int closeParen = s.indexOf(')', argsStart);
				if (argsStart < closeParen) {
					final String arg = s.substring(argsStart, closeParen);
					if (arg.charAt(0) == '\'') {
						payload = new StringValue(arg.substring(1, arg.length() - 1));
					} else {
						payload = new IntValue(Integer.parseInt(arg));
					}
				} else {
					payload = null;
				}
			}
			command = new Command(kind, type, subtype, payload);
		} else {
			// Callers must handle the null result. parseMarkup then leaves the style unchanged.
			ErrorReporter.reportMessage(this, "\u041d\u0435\u043d\u0430\u0439\u0434\u0435\u043d\u0430 \u0442\u043e\u0447\u043a\u0430 \u0432 \u0438\u043c\u0435\u043d\u0438 \u0444\u0430\u0439\u043b\u0430! \u0418\u043c\u044f \u0444\u0430\u0439\u043b\u0430\"=" + s + "\"");
			command = null;
		}
		return command;
	}
    // Splits text into words, line breaks and tabs; "{...;}" opens a script link, "{;}" closes it, other "{...}" inserts content
    private void parseMarkup(final String s, Style style) {
        // A null string adds nothing. start marks where the current word began. Each space,
        // newline, tab or "{" ends the pending word. For example, "Hi {c.a.b(1);}there{;}\n" gives
        // TextLabel "Hi", then "there" in a link style, then the link closes and a Separator
        // follows.
        if (s != null) {
            final int length = s.length();
            int start = 0;
            int i = 0;
            while (i < length) {
                final char char1 = s.charAt(i);
                // The delimiter first flushes the pending word as a TextLabel. A space adds no
                // element of its own.
                if (char1 == ' ' || char1 == '\n' || char1 == '\t' || char1 == '{') {
                    if (start < i) {
                        this.children.add(new TextLabel(s.substring(start, i), style));
                    }
                    if (char1 == '\n') {
                        this.children.add(new Separator(style));
                    } else if (char1 == '\t') {
                        this.children.add(new Indicator(style));
                    } else if (char1 == '{') {
                        String s2 = "";
                        // Collects the characters up to the closing brace. If there is none, the
                        // rest of the string becomes the brace content and the loop ends.
                        for (++i; i < length; ++i) {
                            final char char2 = s.charAt(i);
                            if (char2 == '}') {
                                break;
                            }
                            s2 = String.valueOf(s2) + char2;
                        }
                        // Empty braces "{}" add nothing.
                        if (!s2.equalsIgnoreCase("")) {
                            // A trailing ";" marks link control. Longer content such as
                            // "c.a.b(1);" opens a link; a lone ";" closes the current one.
                            if (s2.charAt(s2.length() - 1) == ';') {
                                if (s2.length() > 1) {
                                    final Command command = this.parseCommand(s2);
                                    // If the command fails to parse or SwitchNode.of returns null,
                                    // the style stays as it was and the following text is not
                                    // linked.
                                    final SwitchNode ofCommand = command != null ? SwitchNode.of(command) : null;
                                    if (ofCommand != null) {
                                        // For a WrapperFormat, a copy gets the link inserted
                                        // inside its wrapped style. The wrapper stays outermost,
                                        // and elements already created keep the uncopied style
                                        // object. The new style applies to every following element
                                        // until a closing "{;}".
                                        if (style instanceof WrapperFormat) {
                                            style = style.copy();
                                            ((WrapperFormat)style).wrapped = new ScriptLinkFormat(((WrapperFormat)style).wrapped, "LinkScript" + RichTextBox.linkCounter++, ofCommand);
                                        } else {
                                            style = new ScriptLinkFormat(style, "LinkScript" + RichTextBox.linkCounter++, ofCommand);
                                        }
                                    }
                                } else if (style instanceof ScriptLinkFormat) {
                                    // Closing removes exactly one ScriptLinkFormat layer, either
                                    // the style itself or the one inside a WrapperFormat, which is
                                    // copied first. If neither case matches, "{;}" changes
                                    // nothing.
                                    style = ((ScriptLinkFormat)style).wrapped;
                                } else if (style instanceof WrapperFormat && ((WrapperFormat)style).wrapped instanceof ScriptLinkFormat) {
                                    style = style.copy();
                                    ((WrapperFormat)style).wrapped = ((ScriptLinkFormat)((WrapperFormat)style).wrapped).wrapped;
                                }
                            } else {
                                // Any other brace content becomes a ContentView. Content of two
                                // characters or fewer gets the prefix "WX", so "{ab}" gives "WXab"
                                // while "{abc}" stays "abc".
                                String s3 = s2;
                                if (s2.length() <= 2) {
                                    s3 = "WX" + s2;
                                }
                                this.children.add(new ContentView(s3, style));
                            }
                        }
                    }
                    // The next word begins after the delimiter. After a brace, i points at the
                    // "}", so the word begins after it.
                    start = i + 1;
                }
                ++i;
            }
            // Flushes the final word when the string does not end in a delimiter.
            if (i > start) {
                this.children.add(new TextLabel(s.substring(start, i), style));
            }
        }
    }
	public final void setTopMargin(final int n) {
		this.topMargin = n;
	}
	/**
	 * Note the argument order is left, right, top, bottom, which differs from the field order.
	 */
	public final void setMargins(final int leftMargin, final int rightMargin, final int topMargin, final int bottomMargin) {
		this.rightMargin = rightMargin;
		this.leftMargin = leftMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
	}
	@Override
	public void handle(final Widget widget) {
	    super.handle(widget);
	    // Puts the widget in box-local coordinates for everything below. The outermost finally
	    // subtracts the same x and y again.
	    widget.translate(this.x, this.y);
	    try {
	        // Only requests addressed to this box's nameCode or to codeThis can add or delete
	        // children.
	        if (widget.typeId == this.nameCode || widget.typeId == Codes.codeThis) {
	            // A Panel payload is first resolved by having it handle a fresh Widget and taking
	            // that Widget's result. An Element is added with addEvicting and the widget's
	            // scroll pane. A StringValue is parsed as markup in defaultStyle. Anything else is
	            // reported. Each case returns before the margin and child-dispatch steps.
	            if (widget.subtype == Codes.codeAdd || widget.subtype == Codes.codeDef) {
	                Object payload = widget.payload;
	                if (payload instanceof Panel) {
	                    final Widget widget2 = new Widget();
	                    ((Panel)payload).handle(widget2);
	                    payload = widget2.result;
	                }
	                if (payload instanceof Element) {
	                    this.children.addEvicting((Element)payload, widget.scrollPane);
	                    return;
	                }
	                if (payload instanceof StringValue) {
	                    this.addText(((StringValue)payload).value);
	                    return;
	                }
	                ErrorReporter.reportMessage(this, "\u041d\u0435\u043f\u0440\u0430\u0432\u043b\u044c\u043d\u044b\u0439 \u0442\u0438\u043f \u043f\u043e\u0440\u0430\u043c\u0435\u0442\u0440\u0430:" + ErrorReporter.describe(widget.payload));
	                return;
	            }
	            else if (widget.subtype == Codes.codeDel) {
	                // Removes the last child. Delete-all empties the list.
	                this.children.removeAt(this.children.size() - 1);
	            }
	            else if (widget.subtype == Codes.codeDelAll) {
	                this.children.clear();
	            }
	        }
	        // The reload step applies to any request, addressed or not. Every TabElement child
	        // whose nameCode equals widget.typeId is replaced by the payload element, which takes
	        // over the old child's context style. If several children match, each gets the same
	        // payload instance. The alt code first selects the first child.
	        if (widget.subtype == Codes.codeReload || widget.subtype == Codes.codeReloadAlt) {
	            if (widget.subtype == Codes.codeReloadAlt) {
	                this.children.selectFirst();
	            }
	            if (widget.payload instanceof Element) {
	                for (int i = 0; i < this.children.size(); ++i) {
	                    final Element element = this.children.get(i);
	                    if (element instanceof TabElement && ((TabElement)element).nameCode == widget.typeId) {
	                        final Element oldChild = this.children.get(i);
	                        final Element replacement = (Element)widget.payload;
	                        replacement.context = oldChild.context;
	                        this.children.replaceAt(replacement, i);
	                        // Signals the main loop that layout must be redone after a
	                        // replacement.
	                        GameMain.relayoutReason = 11;
	                        // Only a replacement RichTextBox with either alpha bit set is recorded
	                        // in the widget's history, together with the old child, at the cursor
	                        // for that index.
	                        if (replacement instanceof RichTextBox && ((RichTextBox)replacement).hasAlpha() && widget.history != null) {
	                            widget.history.recordGroup(this.children.cursorAt(i), oldChild, replacement);
	                        }
	                    }
	                }
	            }
	        }
	        else if (widget.subtype == Codes.codeMouseDown) {
	            // The visible range runs from the view start to start plus size. For example,
	            // start 100 and size 300 gives 100 to 400, and only children in that range are
	            // searched for the one nearest the pointer.
	            final int viewStart = widget.host.view.getViewStart();
	            final int viewEnd = widget.host.view.getViewSize() + viewStart;
	            this.children.seekNearestRect(widget.pointerX(), widget.pointerY(), viewStart, viewEnd);
	        }
	        else if (widget.subtype == Codes.codePaint) {
	            // The background is painted before the children, which are dispatched later after
	            // the margins are applied, so children draw over it.
	            final int viewStart = widget.host.view.getViewStart();
	            final int viewEnd = widget.host.view.getViewSize() + viewStart;
	            this.children.seekNearest(viewStart, viewEnd);
	            if (this.background != null) {
	                if (this.hasTextLink) {
	                    // A box with a text link gets a background 8 units wider on each side. For
	                    // example, a width of 100 draws from -8 with width 116.
	                    widget.host.view.drawWithOffset(this.background, new Placement(-8, 0, this.width + 16, this.height));
	                }
	                else {
	                    widget.host.view.drawAt(this.background, this);
	                }
	            }
	        }
	        else if (widget.subtype == Codes.codeMsnrs) {
	            // A Placement payload is moved into box-local coordinates for the search and then
	            // moved back, so the caller's object keeps its original position. Flag payloads
	            // instead select the last or first child.
	            if (widget.payload instanceof Placement) {
	                final Placement placement = (Placement)widget.payload;
	                placement.left -= this.x;
	                placement.top -= this.y;
	                final int viewStart = widget.host.view.getViewStart();
	                final int viewEnd = widget.host.view.getViewSize() + viewStart;
	                this.children.findNearRect(placement, viewStart, viewEnd);
	                placement.left += this.x;
	                placement.top += this.y;
	            }
	            else if (widget.payload.equals(Codes.codeFlagTrueAlt)) {
	                this.children.selectLast();
	            }
	            else if (widget.payload.equals(Codes.codeFlagFalse)) {
	                this.children.selectFirst();
	            }
	        }
	        // Shrinks the widget area by the margins. With the default margins of left 4, right 4,
	        // top 0 and bottom 0, the area moves 4 to the right and becomes 8 narrower. The
	        // finally block below applies the exact negation.
	        widget.adjust(this.leftMargin, this.topMargin, this.rightMargin + this.leftMargin, this.topMargin + this.bottomMargin);
	        try {
	            if (widget.subtype == Codes.codePaint) {
	                if (this.background != null) {
	                    // The background may measure zero at first. Layout is requested once, when
	                    // both sizes first become positive.
	                    final int measureWidth = this.background.measureWidth(widget.host.view.target);
	                    final int measureHeight = this.background.measureHeight(widget.host.view.target);
	                    if (!this.backgroundSized && measureWidth > 0 && measureHeight > 0) {
	                        GameMain.relayoutReason = 12;
	                        this.backgroundSized = true;
	                    }
	                }
	                // The overlay needs at least one child, and currentIndex must index one.
	                if (this.overlay != null && !this.children.isEmpty()) {
	                    widget.host.view.drawWithSize(this.overlay, this.children.get(this.currentIndex));
	                }
	            }
	            // A layout request needs a host view. Without one, an error is reported and
	            // handling falls through to the later steps.
	            if (widget.subtype == Codes.codeAll) {
	                if (widget.host != null) {
	                    if (this.layoutStrategy == null) {
	                        this.layoutStrategy = new LineBreakLayout();
	                    }
	                    try {
	                        if (this.background != null) {
	                            final int measureWidth2 = this.background.measureWidth(widget.host.view.target);
	                            final int measureHeight2 = this.background.measureHeight(widget.host.view.target);
	                            // The background size minus the margins gives the minimum content
	                            // size. For example, a 200x50 background with margins 4/4/0/0
	                            // gives a minimum of 192x50.
	                            final int minWidth = measureWidth2 - (this.rightMargin + this.leftMargin);
	                            final int minHeight = measureHeight2 - (this.topMargin + this.bottomMargin);
	                            this.layoutStrategy.setMinimumSize(minWidth, minHeight);
	                        }
	                        else {
	                            this.layoutStrategy.setMinimumSize(0, 0);
	                        }
	                        this.layoutStrategy.arrange(this.children, this, widget, this.rightMargin + this.leftMargin, this.topMargin + this.bottomMargin);
	                    }
	                    finally {
	                        // Width and height are set in finally, so the box takes the layout's
	                        // size plus the margins even if arrange throws.
	                        this.width = this.layoutStrategy.getWidth() + this.rightMargin + this.leftMargin;
	                        this.height = this.layoutStrategy.getHeight() + this.topMargin + this.bottomMargin;
	                    }
	                    return;
	                }
	                ErrorReporter.reportMessage(this, "xcP.cEB==null");
	            }
	            else if (widget.typeId != Codes.codeThis) {
	                try {
	                    if (!this.children.isEmpty()) {
	                        if (widget.typeId == Codes.codeVisible) {
	                            this.children.dispatchRange(widget);
	                        }
	                        else if (widget.typeId == Codes.codeMouse) {
	                            this.children.dispatchCurrent(widget);
	                        }
	                        else {
	                            this.dispatchToChildren(widget);
	                        }
	                    }
	                }
	                catch (Exception ex) {
	                    ErrorReporter.report(this, ex, "IN");
	                }
	            }
	        }
	        finally {
	            widget.adjust(-this.leftMargin, -this.topMargin, -this.rightMargin - this.leftMargin, -this.topMargin - this.bottomMargin);
	        }
	        // If no child answered a codeMsnrs request, the widget is centered on the focused
	        // child, when there is one.
	        if (widget.subtype == Codes.codeMsnrs) {
	            if (widget.result == null) {
	                final int index = this.children.getIndex();
	                if (index != -1) {
	                    this.positionCentered(widget, this.children.get(index));
	                }
	            }
	            return;
	        }
	        // A focused box claims mouse-move-init only if no child has already set a result.
	        if (widget.subtype == Codes.codeMouseMoveInit) {
	            if (this.hasFocus && widget.result == null) {
	                widget.result = Codes.codeTypeTwo;
	            }
	            return;
	        }
	        // Only runs when no earlier handler already set a result.
	        if (widget.subtype == Codes.codeMouseMove && widget.result == null && widget.payload instanceof ByteValue) {
	            final int viewStart = widget.host.view.getViewStart();
	            final int viewEnd = viewStart + widget.host.view.getViewSize();
	            // Navigation needs a focused child. findFlagged picks the target child within the
	            // visible range using the direction bits in the byte. If it finds none, the
	            // request ends without a result.
	            final int focusedIndex = this.children.getIndex();
	            if (focusedIndex != -1) {
	                final byte value = ((ByteValue)widget.payload).value;
	                final Element focused = this.children.get(focusedIndex);
	                final int targetIndex = this.children.findFlagged(value, viewStart, viewEnd);
	                if (targetIndex != -1) {
	                    final Widget request;
	                    final Element target = this.children.get(targetIndex);
	                    // Bit 0x10 selects edge navigation: 0x4 to the last child, 0x8 to the first
	                    if ((value & 0x10) > 0) {
	                        // When both bits are set, 0x4 wins. For example, 0x14 sends
	                        // codeFlagTrueAlt, which makes the target select its last child, and
	                        // 0x18 sends codeFlagFalse, which selects its first child. If 0x10 is
	                        // set without either bit, no request is sent.
	                        final boolean toFirst = (value & 0x8) > 0;
	                        final boolean toLast = (value & 0x4) > 0;
	                        if (toLast) {
	                            request = new Widget(widget.host, Codes.codeAllTargets, Codes.codeMsnrs, Codes.codeFlagTrueAlt);
	                        }
	                        else if (toFirst) {
	                            request = new Widget(widget.host, Codes.codeAllTargets, Codes.codeMsnrs, Codes.codeFlagFalse);
	                        }
	                        else {
	                            request = null;
	                        }
	                    }
	                    else {
	                        // Without the edge bit, the target receives the currently focused
	                        // element as the payload of a codeMsnrs request.
	                        request = new Widget(widget.host, Codes.codeAllTargets, Codes.codeMsnrs, focused);
	                    }
	                    if (request != null) {
	                        // If the target sets a result, that result is passed up. Otherwise
	                        // this widget is centered on the target.
	                        target.handle(request);
	                        if (request.result == null) {
	                            this.positionCentered(widget, target);
	                        }
	                        else {
	                            widget.result = request.result;
	                        }
	                    }
	                }
	            }
	            return;
	        }
	    }
	    catch (Exception ex2) {
	        // Any other exception is reported and swallowed, so a failing request never propagates
	        // past this box.
	        ErrorReporter.report(this, ex2);
	    }
	    finally {
	        widget.translate(-this.x, -this.y);
	    }
	}
    /**
     * Appends the element with its existing style unchanged.
     */
    public final void addChild(final Element element) {
        this.children.add(element);
    }
	@Override
	public void write(final ObjectWriter objectWriter) throws IOException {
		super.write(objectWriter);
		// From version 24, a layout kind byte comes first: 0 for LineBreakLayout or no layout, 1
		// for RatioLayout, 2 for ProportionalLayout. With no layout, only the byte is written.
		// Otherwise the layout writes its own data after the byte.
		if (objectWriter.version >= 24) {
			if (this.layoutStrategy == null) {
				objectWriter.writeByte(0);
			}
			else {
				final LayoutElement layoutStrategy = this.layoutStrategy;
				if (layoutStrategy instanceof LineBreakLayout) {
					objectWriter.writeByte(0);
				}
				else if (layoutStrategy instanceof RatioLayout) {
					objectWriter.writeByte(1);
				}
				else {
					if (!(layoutStrategy instanceof ProportionalLayout)) {
						// Any other layout type aborts the write with a NullPointerException.
						throw new NullPointerException();
					}
					objectWriter.writeByte(2);
				}
				layoutStrategy.writeTo(objectWriter);
			}
		}
		// Formats before version 17 store styles inline instead of by index
    	if (objectWriter.version < 17) {
            ObjectCodec.write(objectWriter, this.background);
            // In the old format the box style is written in full with its type. Before each child,
            // a boolean says whether a full style follows. read keeps the last style read as the
            // current one for the following children.
            Style style = this.context;
            style.writeWithType(objectWriter);
            // The ClipList limit is written as a full int. read restores it with setCapacity.
            objectWriter.writeInt(this.children.getLimit());
            // Packs pendingRelayout, hasTextLink, "any alpha bit" and "both bits" into one byte.
            // flags 3 reads back as 3, while flags 1 or 2 both read back as 1.
            final ByteValue byteValue = new ByteValue(this.pendingRelayout, this.hasTextLink, this.flags > 0, this.flags == 3);
            objectWriter.writeByte(byteValue.value);
            objectWriter.writeCompactInt(this.leftMargin);
            objectWriter.writeCompactInt(this.rightMargin);
            objectWriter.writeCompactInt(this.children.size());
            for (int i = 0; i < this.children.size(); ++i) {
                final Element element = this.children.get(i);
                if (style == element.context || !style.equals(element.context)) {
                	objectWriter.writeBoolean(true);
            		element.context.writeWithType(objectWriter);
                	style = element.context;
                }
                else {
                	objectWriter.writeBoolean(false);
                }
            	ElementFactory.writeElement(objectWriter, element);
            }
            return;
    	}
        // From version 17, the background and style are indices into the writer's tables. read
        // resolves them with getBackground and getFont.
        objectWriter.writeCompactInt(objectWriter.backgroundIndex(this.background));
        objectWriter.writeCompactInt(objectWriter.fontIndex(this.context));
        objectWriter.writeInt(this.children.getLimit());
        final ByteValue byteValue2 = new ByteValue(this.pendingRelayout, this.hasTextLink, this.flags > 0, this.flags == 3);
        objectWriter.writeByte(byteValue2.value);
        objectWriter.writeCompactInt(this.leftMargin);
        objectWriter.writeCompactInt(this.rightMargin);
        // Top and bottom margins exist only from version 25 on; read checks the same version.
        if (objectWriter.version >= 25) {
            objectWriter.writeCompactInt(this.topMargin);
            objectWriter.writeCompactInt(this.bottomMargin);
        }
        objectWriter.writeCompactInt(this.children.size());
        for (int j = 0; j < this.children.size(); ++j) {
            final Element element2 = this.children.get(j);
            // Each child is preceded by the index of its own style, so children may differ in
            // style from the box.
            objectWriter.writeCompactInt(objectWriter.fontIndex(element2.context));
            ElementFactory.writeElement(objectWriter, element2);
        }
    }
	@Override
	public void read(final ObjectReader objectReader) throws IOException {
		super.read(objectReader);
		if (objectReader.version >= 24) {
			LayoutElement layoutStrategy = null;
			// Kind 0 reads no layout data. Kinds 1 and 2 let the layout read its own data. Any
			// other byte throws FormatException.
			final byte layoutKind = objectReader.readByte();
			switch (layoutKind) {
                case 0: {
                    layoutStrategy = new LineBreakLayout();
                    break;
                }
                case 1: {
                    layoutStrategy = new RatioLayout(objectReader);
                    break;
                }
                case 2: {
    				layoutStrategy = new ProportionalLayout(objectReader);
                    break;
                }
                default: {
                    throw new FormatException("AligmentN=" + layoutKind);
                }
            }
            this.layoutStrategy = layoutStrategy;
		}
    	if (objectReader.version < 17) {
            this.background = (Value)ObjectCodec.read(objectReader);
            this.context = Style.readWithType(objectReader);
            this.children.clear();
            // Old streams carry the limit as an int, just as write stores it.
            this.children.setCapacity(objectReader.readInt());
            final ByteValue byteValue = new ByteValue();
            byteValue.value = objectReader.readByte();
            this.pendingRelayout = byteValue.hasFlag1();
            this.hasTextLink = byteValue.hasFlag2();
            // Rebuilds the two flag bits from the stored byte: flag4 gives 1 and flag8 gives 2.
            this.flags = (byte)(byteValue.hasFlag4() ? 1 : 0);
            this.flags |= (byte)(byteValue.hasFlag8() ? 2 : 0);
            this.leftMargin = objectReader.readCompactInt();
            this.rightMargin = objectReader.readCompactInt();
            int count = objectReader.readCompactInt();
            this.children.ensureCapacity(count);
            // Children start with the box style. A true boolean replaces it for that child and all
            // later ones, until the next true boolean.
            Style context = this.context;
            for (int i = 0; i < count; ++i) {
        	    if (objectReader.readBoolean()) {
        	        context = Style.readWithType(objectReader);
        	    }
        		// A child that cannot be read may come back as a placeholder, so the child count
        		// still matches the stream.
        		Element e = ElementFactory.readElementOrPlaceholder(objectReader, context);
                this.children.add(e);
            }
    	} else {
            this.background = objectReader.getBackground(objectReader.readCompactInt());
            this.context = objectReader.getFont(objectReader.readCompactInt());
            this.children.clear();
            this.children.setCapacity(objectReader.readInt());
            final ByteValue byteValue2 = new ByteValue();
            byteValue2.value = objectReader.readByte();
            this.pendingRelayout = byteValue2.hasFlag1();
            this.hasTextLink = byteValue2.hasFlag2();
            this.flags = (byte)(byteValue2.hasFlag4() ? 1 : 0);
            this.flags |= (byte)(byteValue2.hasFlag8() ? 2 : 0);
            this.leftMargin = objectReader.readCompactInt();
            this.rightMargin = objectReader.readCompactInt();
            // For versions 17 to 24, the top and bottom margins keep whatever values they had
            // before read.
            if (objectReader.version >= 25) {
                this.topMargin = objectReader.readCompactInt();
                this.bottomMargin = objectReader.readCompactInt();
            }
            int n = objectReader.readCompactInt();
            this.children.ensureCapacity(n);
            for (int j = 0; j < n; ++j) {
            	Style style = objectReader.getFont(objectReader.readCompactInt());
        		Element e = ElementFactory.readElementOrPlaceholder(objectReader, style);
                this.children.add(e);
            }
    	}
        // Registration happens only after all fields are read.
        if (this.pendingRelayout) {
            GameMain.addToTicker(this);
        }
    }
	public final void setBottomMargin(final int n) {
		this.bottomMargin = n;
	}
    /**
     * handle uses this for requests that are neither visible nor mouse requests. SlideShow
     * overrides it to reach all of its items.
     */
    public void dispatchToChildren(final Widget widget) {
        this.children.dispatchAll(widget);
    }
    /**
     * Discards the element's own style and gives it a new default AlignFormat before adding it.
     */
    public final void addChildWithPosition(final Element element) {
		element.context = new AlignFormat();
        this.children.add(element);
    }
	/**
	 * Parses the markup with defaultStyle as the starting style. Links opened in the string end
	 * with the string.
	 */
	public final void addText(final String s) {
		this.parseMarkup(s, this.defaultStyle);
	}
	public void clearItems() {
		this.children.clear();
	}
    /**
     * Wraps defaultStyle in an AlignFormat with mode 2 before parsing.
     */
    public final void addCenteredText(final String s) {
            this.parseMarkup(s, new AlignFormat((byte)2, this.defaultStyle));
    }
	/**
	 * Wraps defaultStyle in a ColorTextFormat with value 255 before parsing.
	 */
	public final void addBlueText(final String s) {
		this.parseMarkup(s, new ColorTextFormat(255, this.defaultStyle));
	}
	/**
	 * True when either alpha bit is set (flags 1, 2 or 3).
	 */
	public final boolean hasAlpha() {
		return this.flags > 0;
	}
	/**
	 * True only for flags 3, which means both bits are set.
	 */
	public final boolean isAlphaBlended() {
		return this.flags > 2;
	}
	/**
	 * Changes only the left margin. getSpacing reads it back.
	 */
	public final void resetSpacing() {
		this.leftMargin = 22;
	}
	public final int getSpacing() {
		return this.leftMargin;
	}
	@Override
	public String toString() {
		return "CLASS{63}";
	}
}
