/*
 * Holds an image value and four public padding amounts; the constructor replaces the field
 * defaults of 4, 4, 0, 0 with 2 on every side.
 */
package app.layout;

import values.Value;

public final class Margins {
	public Value image = null;
	public int paddingLeft = 4;
	public int paddingRight = 4;
	public int paddingTop = 0;
	public int paddingBottom = 0;

	public Margins(Value image) {
		this.image = image;
		this.paddingLeft = 2;
		this.paddingRight = 2;
		this.paddingTop = 2;
		this.paddingBottom = 2;
	}

	@Override
	public final String toString() {
		return "CLASS{51}";
	}

}
