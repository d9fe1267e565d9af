package app.ui.canvas;

import app.data.Widget;
import app.format.Style;
import messages.Codes;
import app.ui.AlignedView;
import app.ui.Element;

public abstract class StyledElement extends AlignedView {
	public byte activeSlot = 1;
	protected Element startPart = null;
	protected Element middlePart = null;
	protected Element endPart = null;
	protected ThreeArgListener owner;
	public StyledElement(final Style style) {
		super(style);
	}
    @Override
    public void handle(final Widget widget) {
        // Each icon sub-request stores an Element payload when present and always reports the
        // current icon in the result.
        if (widget.typeId == Codes.codeThis) {
        	if (widget.subtype == Codes.codeValue0) {
        		if (widget.payload instanceof Element) {
        			this.startPart = (Element) widget.payload;
        		}
        		widget.result = this.startPart;
        	} else if (widget.subtype == Codes.codeValue1) {
        		if (widget.payload instanceof Element) {
        			this.middlePart = (Element) widget.payload;
        		}
        		widget.result = this.middlePart;
        	} else if (widget.subtype == Codes.codeValue2) {
        		if (widget.payload instanceof Element) {
        			this.endPart = (Element) widget.payload;
        		}
        		widget.result = this.endPart;
        	}
        }
    }
    public final void setOwner(final ThreeArgListener owner) {
        this.owner = owner;
    }
	public final void setStartPart(final Element startPart) {
		this.startPart = startPart;
	}
	/**
	 * Sets the end part: the right one in a row, the bottom one in a column.
	 */
	public final void setEndPart(final Element endPart) {
		this.endPart = endPart;
	}
	public final Element getStartPart() {
		return this.startPart;
	}
}
