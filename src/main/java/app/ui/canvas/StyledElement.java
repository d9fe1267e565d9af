package app.ui.canvas;

import app.data.Widget;
import app.format.Style;
import messages.Codes;
import app.ui.AlignedView;
import app.ui.Element;

public abstract class StyledElement extends AlignedView {
	public byte activeSlot = 1;
	protected Element leftIcon = null;
	protected Element rightIcon = null;
	protected Element centerIcon = null;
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
        			this.leftIcon = (Element) widget.payload;
        		}
        		widget.result = this.leftIcon;
        	} else if (widget.subtype == Codes.codeValue1) {
        		if (widget.payload instanceof Element) {
        			this.rightIcon = (Element) widget.payload;
        		}
        		widget.result = this.rightIcon;
        	} else if (widget.subtype == Codes.codeValue2) {
        		if (widget.payload instanceof Element) {
        			this.centerIcon = (Element) widget.payload;
        		}
        		widget.result = this.centerIcon;
        	}
        }
    }
    public final void setOwner(final ThreeArgListener owner) {
        this.owner = owner;
    }
	public final void setLeftIcon(final Element leftIcon) {
		this.leftIcon = leftIcon;
	}
	/**
	 * This stores into the center icon, not the right one.
	 */
	public final void setRightIcon(final Element centerIcon) {
		this.centerIcon = centerIcon;
	}
	public final Element getLeftIcon() {
		return this.leftIcon;
	}
}
