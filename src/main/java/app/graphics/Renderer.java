/*
 * Queues shapes, text and images in a CachedBatch that is drawn to OpenGL on flush, while a
 * CanvasTexture's Canvas and an OrthoCamera follow the same translation and clip. init must run
 * first, since it creates the camera, canvas and paint; setStyle must come before drawText.
 * translate and clip keep canvas, batch and camera in step. flush undoes the summed translation,
 * restores the full-view clip, then draws and evicts the batch. Static fields hold the base text
 * size, a rolling byte id and the default FormatProvider shared by all instances.
 */
package app.graphics;

import Mine.cache.ResourceCache;
import Mine.render.CachedBatch;
import Mine.render.CanvasTexture;
import Mine.render.TextLabel;
import Mine.render.gl.OrthoCamera;

import app.data.NamedValue;
import app.data.Placement;
import app.format.DefaultFormatProvider;
import app.format.FormatProvider;
import app.format.SimpleFormat;
import app.ui.Element;
import values.IntValue;
import values.IntegerValue;
import values.PointValue;
import values.RectValue;
import values.StringValue;
import values.Value;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;
import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

public abstract class Renderer
{

	private static int currentId = 1;
	private static float baseTextSize = 12f;
	private static int textPadding = 4;
	public FormatProvider target;
	public int density;
	private OrthoCamera camera;
	private GL10 gl;
	private Context context;
	private CanvasTexture glCanvas;
	private Canvas canvas;
	private Paint paint;
	private SimpleFormat style;
	private float viewWidth, viewHeight;
	private float width, height;
	private CachedBatch batch = new CachedBatch();
	private SimpleFormat lastStyle = null;
	private int lastX = 0;
	private int lastY = 0;
	private int clipX = -1000, clipY = -1000;
	private float clipLeft = 0f, clipTop = 0f;
	private float translateX = 0f, translateY = 0f;
	private int backgroundColor = 1;
	private int color = 0;
	private boolean underline = false;
	private Value icon;
	private int iconIndex;

	protected static FormatProvider defaultProvider = new DefaultFormatProvider();

	public static byte currentId()
	{
		return (byte) currentId;
	}

	public static int measureText(SimpleFormat format, String s)
	{
		return (int) createPaint(format).measureText(s);
	}

	public static int getTextHeight(SimpleFormat format)
	{
		final Paint paint = createPaint(format);
		// Line height is descent minus ascent plus the 4 px textPadding; ascent is negative, so
		// both parts add.
		return (int) (paint.descent() - paint.ascent()) + textPadding;
	}

	private static Paint createPaint(final SimpleFormat format)
	{
		Paint paint = new Paint();

		// Sizes 0, 1 and 2 scale the base size by 1, 1.5 and 2, so a base of 34 gives 34, 51 or
		// 68; any other size leaves the Paint's default text size.
		switch (format.size)
		{
			case 0:
				paint.setTextSize(baseTextSize);
				break;
			case 1:
				paint.setTextSize(baseTextSize * 1.5f);
				break;
			case 2:
				paint.setTextSize(baseTextSize * 2f);
				break;
		}

		if (format.bold > 0)
		{
			if (format.italic > 0)
			{
				paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			}
			else
			{
				paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			}
		}
		else if (format.italic > 0)
		{
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		}
		else
		{
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}

		paint.setLinearText(true);
		// Alpha is forced to full, so a 24-bit color such as 0x336699 is drawn opaque.
		paint.setColor(0xff000000 | format.textColor);

		return paint;
	}

	public static void advanceId()
	{
		// Skips 127: the id runs 1 to 126, then -128 up through 0 and on, so currentId cycles
		// through 255 byte values.
		if (++Renderer.currentId == 0x7f)
		{
			Renderer.currentId = -0x80;
		}
	}

	protected final String truncateText(final String text, final int maxWidth)
	{
		if (paint.measureText(text) <= maxWidth)
		{
			return text;
		}
		// Finds the longest prefix that fits in maxWidth minus the width of "...", stepping by 6,
		// then 3, then 1 and backing off after each overshoot. With 10 px per character, maxWidth
		// 100 and "..." 30 px, 70 px are available: the 6-step stops at 12 and backs to 6, the
		// 3-step stops at 9 and backs to 6, and the 1-step stops at 8. end is then 7, so seven
		// characters plus "..." fill 100 px.
		int i = 6;
		final int available = (int) (maxWidth - paint.measureText("..."));
		final int length = text.length();
		while (i < length && paint.measureText(text, 0, i) <= available)
		{
			i += 6;
		}
		i -= 6;
		while (i < length && paint.measureText(text, 0, i) <= available)
		{
			i += 3;
		}
		i -= 3;
		while (i < length && paint.measureText(text, 0, i) <= available)
		{
			++i;
		}
		final int end = i - 1;
		// A prefix of under 2 characters is dropped and only "..." is returned.
		return (end < 2) ? "..." : (text.substring(0, end) + "...");
	}

	public final void translate(final float x, final float y)
	{
		translateX += x;
		translateY += y;
		// The same offset goes to canvas, batch and camera, and is summed so flush can undo it.
		canvas.translate(x, y);
		batch.translate(x, y);
		camera.translate(gl, x, y);
	}

	public final void clip(final float left, final float top, final float width, final float height)
	{
		clipLeft = left;
		clipTop = top;
		batch.setClip(left, left + width, top, top + height);
		this.width = width;
		this.height = height;
		// REPLACE sets the clip outright instead of intersecting it with the current one; getWidth
		// and getHeight then report this clip's size.
		canvas.clipRect(left, top, left + this.width, top + this.height, Region.Op.REPLACE);
	}

	public void setColor(final int color)
	{
		this.color = (0xff000000 | color);
		paint.setColor(0xff000000 | color);
	}

	public final void drawTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3)
	{
		batch.addTriangle(x1, y1, x2, y2, x3, y3, color);
	}

	public final void drawImageAt(final NamedValue namedValue, final int x, final int y)
	{
		drawImage(namedValue.getPath(), namedValue, x, y);
	}

	private void drawValue(final Value value, final int width, final int height)
	{
		if (value == null)
		{
			return;
		}
		try
		{
			Value resolved = value;
			// An IntegerValue is a code looked up in target; without a target nothing is drawn.
			if (value instanceof IntegerValue)
			{
				if (target == null)
				{
					return;
				}
				resolved = (target.getValue(((IntegerValue) value).code));
			}
			if (resolved instanceof StringValue)
			{
				// RectValue is checked inside the StringValue branch and drawn as a nine-patch
				// over the whole area; other strings name a cached image.
				if (resolved instanceof RectValue)
				{
					batch.drawNinePatch((RectValue) resolved, width, height);
				}
				else
				{
					final String text = ((StringValue) resolved).text;
					final ImageAsset image = ResourceCache.INSTANCE.getImage(text);
					if (image == null)
					{
						return;
					}
					// Centers the image: a 100 px wide area and a 40 px image give x = 30.
					batch.drawImage(width / 2 - image.getWidth() / 2, height / 2 - image.getHeight() / 2, image, text);
				}
			}
			if (resolved instanceof PointValue)
			{
				// Draws a border: an outer rect in pt.y's color, then a rect inset by 1 px on each
				// side in pt.x's color over it.
				final PointValue pt = (PointValue) resolved;
				batch.addRect(0f, 0f, width, height, 0xff000000 | pt.y);
				batch.addRect(1f, 1f, width - 1, height - 1, 0xff000000 | pt.x);
			}
			else if (resolved instanceof IntValue)
			{
				batch.addRect(0f, 0f, width, height, 0xff000000 | ((IntValue) resolved).value);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

	public final void drawWithOffset(final Value value, final Placement placement)
	{
		// Shifts the origin to the placement, draws, then shifts back, leaving the caller's
		// translation unchanged.
		translate(placement.left, placement.top);
		drawValue(value, placement.width, placement.height);
		translate(-placement.left, -placement.top);
	}

	public final void drawWithSize(final Value value, final Element element)
	{
		translate(element.x, element.y);
		drawValue(value, element.getWidth(), element.getHeight());
		translate(-element.x, -element.y);
	}

	public final void setStyle(final SimpleFormat style)
	{
		this.style = style;
		backgroundColor = style.backgroundColor;
		color = (0xff000000 | style.textColor);
		// A background color of 1 is left as is; any other value gets full alpha.
		if (backgroundColor != 1)
		{
			backgroundColor |= 0xff000000;
		}
		underline = (style.underline > 0);
		paint = createPaint(style);
	}

	public final void setTarget(final FormatProvider target, final int density)
	{
		if (target != null)
		{
			// Also replaces the static defaultProvider shared by every Renderer; a null target
			// changes nothing.
			Renderer.defaultProvider = target;
			this.target = target;
			this.density = density;
		}
	}

	public final void drawText(final String text, final int x, final int y)
	{
		// Text on the same row, in an equal style, that starts less than 10 px after the last text
		// ended is shifted by that gap: a last end of 50 and a new x of 55 give an offset of 5 + 2
		// = 7; otherwise the offset is 2.
		int offset = (lastY == y && lastX < x && x - lastX < 10 && style.equals(lastStyle)) ? (x - lastX) : 0;
		offset += 2;
		// Remembers where this text ends by adding the value drawLabel returns to x.
		lastX = x + batch.drawLabel(x, y, new TextLabel(text, style, Renderer.baseTextSize, offset));
		lastY = y;
		lastStyle = style;
	}

	public final void drawImage(final String name, final ImageAsset imageAsset, final int x, final int y)
	{
		if (imageAsset != null && imageAsset.hasBitmap())
		{
			batch.drawImage(x, y, imageAsset, name);
		}
	}

	public final void init(final GL10 gl, final Context context, final int w, final int h)
	{
		camera = new OrthoCamera(gl, w, h);
		// Width and height start as the full view; with w = 600 and h = 1000 the base text size is
		// 600 / 17 = 35, then 35 / 2 * 2 = 34.
		viewWidth = (width = w);
		viewHeight = (height = h);
		// text size follows the shorter screen side, rounded down to an even value
		baseTextSize = Math.min(w, h) / 17 / 2 * 2;
		this.gl = gl;
		this.context = context;
		paint = new Paint();
		glCanvas = new CanvasTexture(gl, w, h);
		canvas = glCanvas.getCanvas();
	}

	public final void drawLine(final int x1, final int y1, final int x2, final int y2)
	{
		batch.addLine(x1, y1, x2, y2, color);
	}

	public final void drawImageAligned(final NamedValue namedValue, final int x, final int y)
	{
		if (namedValue != null)
		{
			// Centers the image horizontally on x with its bottom edge on y.
			drawImageAt(namedValue, x - namedValue.getWidth() / 2, y - namedValue.getHeight());
		}
	}

	public final void drawAt(final Value value, final Element element)
	{
		// Draws at the current origin without translating, unlike drawWithSize.
		drawValue(value, element.getWidth(), element.getHeight());
	}

	public final void drawFrame(final int x, final int y, final int w, final int h)
	{
		final float right = x + w;
		final float bottom = y + h;
		// Left, right, top and bottom edges; right = x + w, so a 10 px wide frame at x 0 spans 0
		// to 10.
		batch.addLine(x, y, x, bottom, color);
		batch.addLine(right, y, right, bottom, color);
		batch.addLine(x, y, right, y, color);
		batch.addLine(x, bottom, right, bottom, color);
	}

	public final void drawImageCentered(final NamedValue namedValue, final int x, final int y)
	{
		drawImageAt(namedValue, x - namedValue.getWidth() / 2, y - namedValue.getHeight() / 2);
	}

	public final void flush()
	{
		// The summed translation is undone and the camera and batch offset are reset before
		// drawing, so the next frame starts from the origin.
		canvas.translate(-translateX, -translateY);
		translateX = 0;
		translateY = 0;
		camera.reset(gl);
		batch.resetOffset();
		// Restores the clip to the whole view before the batch is drawn and evicted.
		clip(0f, 0f, viewWidth, viewHeight);
		batch.flush(gl);
		batch.evict();
	}

	public final void drawRectangle(final int x, final int y, final int w, final int h)
	{
		batch.addRect(x, y, x + w, y + h, color);
	}

	public final int getWidth()
	{
		return (int) width;
	}

	public final int getHeight()
	{
		return (int) height;
	}

	public final int getClipLeft()
	{
		// Clip bounds come from the canvas, which reports them in its current translated
		// coordinates.
		return canvas.getClipBounds().left;
	}

	public final int getClipTop()
	{
		return canvas.getClipBounds().top;
	}

	/**
	 * Top and height of the clip in local coordinates: the visible vertical range.
	 */
	public final int getViewStart()
	{
		return getClipTop();
	}

	public final int getViewSize()
	{
		return getHeight();
	}

	public final int getRight()
	{
		// Right edge of the clip: its left plus the width set by the last clip or init.
		return getClipLeft() + getWidth();
	}

	public final int getBottom()
	{
		return getClipTop() + getHeight();
	}

	/**
	 * The icon of the dialog being drawn.
	 */
	public final void setIcon(final Value icon, final int index)
	{
		this.icon = icon;
		this.iconIndex = index;
	}

	public final int getTranslateX()
	{
		return (int) translateX;
	}

	public final int getTranslateY()
	{
		return (int) translateY;
	}

	@Override
	public String toString()
	{
		return "CLASS{98}";
	}


}
