/*
 * Provides a Style that holds only an integer code and defers resolve and findLink to whatever the
 * FormatProvider returns for that code. It is serialized as that single int, and equality and
 * hashing use the code alone, so Style.readWithType can share one instance per code. A static
 * block builds shared instances for fixed codes, which the named constants then alias.
 */
package app.format;

import app.data.Widget;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;
import app.format.FormatProvider;

import java.io.IOException;

/**
 *
 *
 * Стандартный стиль.
 * Хранится только ссылка на стиль в рамках шаблона.
 */

public final class StandardStyle extends Style {

	public static final Style style1;
	private static Style style2;
	private static Style style3;
	private static Style style4;
	private static Style style5;
	private static Style style6;
	private static Style style7;
	private static Style style8;
	private static Style style9;
	private static Style style10;
	private static Style style11;

	public static final Style style55;
	public static final Style style62;
	public static final Style style56;
	public static final Style style63;
	public static final Style style64;
	public static final Style style57;
	public static final Style style58;

	private static Style style65;
	public static final Style style68;
	public static final Style style66;
	public static final Style style67;
	public static final Style style71;

	public static final Style style12;
	public static final Style style13;
	
	/**
	 * Zero after the protected constructor until readFields sets it.
	 */
	private int code;

	/**
	 * Used by Style.readWithType for type byte 1, which then calls readFields.
	 */
	protected StandardStyle() {
		
	}
	
	private StandardStyle(int code) {
		this.code = code;
	}

	@Override
	public final SimpleFormat resolve(FormatProvider provider) {
		return provider.getStyle(code).resolve(provider);
	}

	/**
	 * The copy has the same code, so it equals this style.
	 */
	@Override
	public final Style copy() {
		return new StandardStyle(code);
	}

	@Override
	public final void applyTo(Widget wApply) {
	}

	/**
	 * Always false, whatever includeCurrent is; links are found through findLink, which asks the
	 * provider's style.
	 */
	@Override
	public final boolean hasLink(boolean includeCurrent) {
		return false;
	}

	@Override
	public final LinkTextFormat findLink(FormatProvider pr) {
		return pr.getStyle(code).findLink(pr);
	}

	/**
	 * Only the code is written; Style.writeWithType puts the type byte before it.
	 */
	@Override
	public final void writeBody(ObjectWriter dO) throws IOException {
		dO.writeInt(code);
	}

	@Override
	public final void readFields(ObjectReader dI) throws IOException {
		code = dI.readInt();
	}

	@Override
	public final boolean isCurrentLink() {
		return false;
	}

	/**
	 * Compares exact classes and then codes, so two instances built for code 55 are equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if(obj==null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		StandardStyle other = (StandardStyle)obj;
		return code == other.code;
	}

	/**
	 * Returning the code keeps hashCode consistent with equals, which the Style cache relies on.
	 */
	@Override
	public final int hashCode() {
		return code;
	}
	
	@Override
	public final String toString() {
		return "F_Standard["+code+"]";
	}
	
	static {
		style1 = new StandardStyle(1);
		style2 = new StandardStyle(2);
		style3 = new StandardStyle(3);
		style4 = new StandardStyle(4);
		style5 = new StandardStyle(5);
		style6 = new StandardStyle(6);
		style7 = new StandardStyle(7);
		style8 = new StandardStyle(8);
		style9 = new StandardStyle(9);
		style10 = new StandardStyle(10);
		style11 = new StandardStyle(11);

		style55 = new StandardStyle(55);
		style62 = new StandardStyle(62);
		style56 = new StandardStyle(56);
		style63 = new StandardStyle(63);
		style64 = new StandardStyle(64);
		style57 = new StandardStyle(57);
		style58 = new StandardStyle(58);
		style65 = new StandardStyle(65);
		style66 = new StandardStyle(66);
		style67 = new StandardStyle(67);
		style68 = new StandardStyle(68);
		style71 = new StandardStyle(71);

		style12 = new StandardStyle(12);
		style13 = new StandardStyle(13);
	}

	/**
	 * Names the callers use for the numbered styles; they follow the static block, which sets
	 * the numbered ones first.
	 */
	public static final Style button = style55;
	public static final Style buttonDefault = style62;
	public static final Style toggleButton = style56;
	public static final Style toggleButtonDefault = style63;
	public static final Style textField = style57;
	public static final Style textFieldFont = style64;
	public static final Style panel = style66;
	public static final Style drawer = style67;
	public static final Style marquee = style68;
	public static final Style link = style12;
	public static final Style activeLink = style13;
	public static final Style contentStyle = style1;
	/**
	 * contentStyle and layoutStyle name the same code-1 instance as style1.
	 */
	public static final Style layoutStyle = style1;
}
