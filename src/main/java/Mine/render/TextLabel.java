/*
 * Draws one line of text with a Paint built lazily from a SimpleFormat and a base size; the first
 * call to getWidth, getHeight or draw builds it and fixes the ascent, width and height that later
 * calls reuse. Labels compare equal by text, style, size and margin, and the hash is computed once
 * in the constructor from the same values.
 */
package Mine.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.format.SimpleFormat;

/**
 * A single line of text drawn with a SimpleFormat style.
 */
public final class TextLabel {
	private static int extraHeight = 4;

	private int ascent;
	public final float marginX;
	private int width;
	private final int hash;
	private final float textSize;
	private int height;
	private Paint paint = null;
	private SimpleFormat style;
	private String text;
	private static Paint bgPaint = new Paint();

	public TextLabel(String aText, SimpleFormat aStyle, float aSize, float aMarginX) {
		text = aText;
		style = aStyle;
		textSize = aSize;
		marginX = aMarginX;
		// Equal fields give equal hashes, matching equals; size 12 with margin 2 contributes
		// 120200 to the XOR.
		hash = aText.hashCode() ^ aStyle.hashCode() ^ (int) (10000.0F * aSize + 100.0F * aMarginX);
	}

	private void preparePaint() {
		SimpleFormat localStyle = style;
		float size = textSize;
		Paint localPaint = new Paint();
		localPaint.setAntiAlias(true);
		// Style sizes 0, 1 and 2 scale the base size by 1, 1.4 and 1.8; any other value keeps the
		// Paint's default text size.
		switch (localStyle.size) {
		default:
			break;
		case 0:
			localPaint.setTextSize(size);
			break;
		case 1:
			localPaint.setTextSize(size * 1.4F);
			break;
		case 2:
			localPaint.setTextSize(size * 1.8F);
			break;
		}
		if(localStyle.bold > 0) {
			if (localStyle.italic > 0) {
				localPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			} else {
				localPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
		} else if (localStyle.italic > 0) {
			localPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		} else {
			localPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
		localPaint.setLinearText(true);
		// Setting the top byte makes the colour fully opaque, whatever alpha the style holds.
		localPaint.setColor(localStyle.textColor | 0xff000000);
		paint = localPaint;
		ascent = (int)paint.ascent();
		// Width adds the margin and about three pixels of padding before truncation: a 50.2
		// measurement with margin 2 gives 55.199, stored as 55.
		width = (int)(paint.measureText(text) + 1.0F + marginX + 1.999);
		// Ascent is negative, so descent minus ascent is the line height: descent 3 and ascent -11
		// give 14, plus extraHeight 4 for 18.
		height = (int)(paint.descent() - ascent) + extraHeight;
	}

	public final int getWidth() {
		if (paint == null) {
			preparePaint();
		}
		return width;
	}

	/**
	 * Draws the text.
	 * 
	 * @param canvas
	 *            canvas
	 * @param x
	 *            coordinate x
	 * @param y
	 *            coordinate y
	 */
	public final void draw(Canvas canvas, float x, float y) {
		if (paint == null) {
			preparePaint();
		}
		// A backgroundColor of 1 means no background; the static bgPaint is shared by all labels.
		if (style.backgroundColor != 1) {
			bgPaint.setColor(style.backgroundColor | 0xff000000);
			canvas.drawRect(x, y, x + width, y + height, bgPaint);
		}
		if (style.underline > 0) {
			// The underline runs two pixels above the bottom of the label box.
			canvas.drawLine(x, height + y - 2.0F, x + width, height + y - 2.0F, paint);
		}
		// y is the top of the box; subtracting the negative ascent moves down to the baseline, and
		// marginX shifts the text right.
		canvas.drawText(text, marginX + x, y - ascent, paint);
	}

	public final int getHeight() {
		if (paint == null) {
			preparePaint();
		}
		return height;
	}

	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		if (obj == null)
			result = false;
		else if (getClass() != obj.getClass())
			result = false;
		else {
			TextLabel item = (TextLabel) obj;
			if (!text.equals(item.text))
				result = false;
			else if (!style.equals(item.style))
				result = false;
			else if (textSize != item.textSize)
				result = false;
			else if (marginX != item.marginX)
				result = false;
			else
				result = true;
		}
		return result;
	}

	@Override
	public final int hashCode() {
		return hash;
	}
}
