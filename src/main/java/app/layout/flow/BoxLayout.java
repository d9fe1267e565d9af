package app.layout.flow;

/**
 * Common base of the box layouts that size children by a spec per index.
 */
public abstract class BoxLayout extends LayoutElement {

	// NOTE: This class has no members; its inheritors are
	// ProportionalLayout and RatioLayout; the LayoutElement
	// containing line-break elements is not included

}
