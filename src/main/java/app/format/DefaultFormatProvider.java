package app.format;

import app.misc.MiscObject;
import values.IntValue;
import values.PointValue;

/**
 * The built-in theme: plain text styles and flat colours, so it needs no art. Text is dark on
 * light fills; each state of a control has its own fill and border.
 */
public final class DefaultFormatProvider extends MiscObject {

	private static final int TEXT = 0x000000;
	private static final int GREY = 0x808080;

	/**
	 * MiscObject falls back to this theme for any code another theme lacks, and this class does
	 * not fall back further, so a code missing here reads as null.
	 */
	public DefaultFormatProvider() {
		// Styles: bold, underline, text colour, align (0 left, 1 right, 2 centre, 3 justify),
		// size (0 normal, 1 and 2 larger).
		style(1, false, false, TEXT, 0, 0);
		style(2, true, false, TEXT, 0, 0);
		style(3, true, false, TEXT, 0, 1);
		style(4, true, false, TEXT, 2, 2);
		style(5, false, false, TEXT, 2, 0);
		style(6, false, false, TEXT, 1, 0);
		style(7, false, false, TEXT, 3, 0);
		style(8, false, false, 0x555555, 0, 0);
		style(9, true, false, 0xAA0000, 0, 0);
		style(10, false, false, 0x006600, 0, 0);
		style(11, true, false, 0x003399, 0, 0);
		style(12, false, true, 0x0033CC, 0, 0); // link
		style(13, true, true, 0xCC3300, 0, 0); // active link
		style(55, false, false, TEXT, 2, 0); // button
		style(62, true, false, TEXT, 2, 0); // button text
		style(56, false, false, TEXT, 0, 0); // toggle button
		style(63, false, false, TEXT, 0, 0); // toggle button text
		// Codes 55 to 58 and 62 to 65 pair the styles of the same controls as the boxes and their
		// texts.
		style(57, false, false, TEXT, 0, 0); // text field
		style(64, false, false, TEXT, 0, 0); // text field text
		style(58, false, false, TEXT, 0, 0);
		style(65, false, false, TEXT, 0, 0);
		style(66, false, false, TEXT, 0, 0); // panel
		style(67, false, false, TEXT, 0, 0); // drawer
		style(68, true, false, TEXT, 2, 0); // marquee
		style(71, false, false, TEXT, 0, 0);

		// Boxes (fill, border) are drawn behind text; single colours are plain IntValues.
		box(16, 0xDDDDDD, GREY); // button normal
		box(17, 0xE8F0FF, 0x3366CC); // button hover
		box(18, 0xAAC4EE, 0x224488); // button pressed
		box(19, 0xDDDDDD, GREY); // toggle normal
		box(20, 0xE8F0FF, 0x3366CC); // toggle hover
		box(21, 0xAAC4EE, 0x224488); // toggle pressed
		box(22, 0xFFFFFF, 0x404040); // toggle check, unchecked
		box(23, 0xE8F0FF, 0x404040);
		box(24, 0x88CC88, 0x336633); // toggle checked
		box(25, 0xFFFFFF, GREY); // text field normal
		box(26, 0xE4E4E4, 0xB0B0B0); // text field disabled
		box(27, 0xF0F0F0, GREY); // panel normal
		box(28, 0xE8F0FF, 0x3366CC); // panel hover
		box(29, 0xF0F0F0, GREY);
		box(30, 0xE8F0FF, 0x3366CC);
		box(31, 0xCCCCCC, 0x999999); // pager row disabled
		box(32, 0xF4F4F4, GREY); // pager frame
		box(33, 0xCCCCCC, 0x999999); // pager row disabled, dense screen
		box(34, 0xF4F4F4, GREY); // pager frame, dense screen
		color(44, GREY); // scroll bar: track edge
		color(45, 0x556688); // thumb lines
		color(46, 0x7788AA);
		color(47, 0x99AACC);
		color(48, 0xE0E0E0); // track
		color(49, 0x8899BB); // thumb
		color(50, 0x404040); // drop-down arrow
		color(51, GREY);
		color(52, GREY); // gauge line
		color(53, 4); // gauge height in pixels, not a colour
		box(54, 0xFFFFFF, 0xC0C0C0); // canvas backdrop
		box(59, 0xF0F0F0, GREY); // list background
		box(60, 0xF8F8F8, 0x606060);
		box(61, 0xCCDDFF, 0x3366CC); // list selected item
		box(69, 0xFFFFFF, GREY); // marquee track
		color(70, 0x99BBEE); // marquee bar
		// Code 71 also names a style above; styles and values are separate tables, so both entries
		// stand.
		box(71, 0xF0F0F0, GREY);
		box(72, 0xDDDDDD, GREY); // pager button normal
		box(73, 0xE8F0FF, 0x3366CC); // pager button hover
		box(74, 0xAAC4EE, 0x224488); // pager button pressed
	}

	private void style(int code, boolean bold, boolean underline, int color, int align, int size) {
		// Align and size are narrowed to bytes; the values used here, 0 to 3 and 0 to 2, fit.
		putStyle(code, new SimpleFormat(bold, underline, color, (byte) align, (byte) size));
	}

	private void color(int code, int rgb) {
		IntValue value = new IntValue();
		// The same IntValue type carries a plain number, as for code 53.
		value.value = rgb;
		putValue(code, value);
	}

	private void box(int code, int fill, int border) {
		PointValue value = new PointValue();
		// A box is packed into a PointValue: x holds the fill colour and y the border colour.
		value.x = fill;
		value.y = border;
		putValue(code, value);
	}
}
