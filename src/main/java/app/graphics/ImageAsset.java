/*
 * Holds one Android bitmap with its width, height and a format byte, and persists it through
 * ObjectWriter and ObjectReader. A bitmap comes from a named asset via loadAsset, or from
 * decodeScaled, or from read. read first loads the img.png asset and then replaces it with the
 * stream's pixels when they decode. Width and height are copied whenever the bitmap is set, so
 * size queries, getByteSize and toPixelArray take dimensions from the fields, not the bitmap.
 */
package app.graphics;

import app.assets.AssetLoader;
import app.util.ErrorReporter;
import app.data.ByteSource;
import app.data.Dimensions;
import app.data.TextPersistable;
import app.data.TimestampSource;
import app.io.stream.ObjectReader;
import app.io.stream.ObjectWriter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

public class ImageAsset extends Dimensions implements TextPersistable, TimestampSource, ByteSource
{

	private int unused;
	private Bitmap bitmap;
	private int bitmapWidth;
	private int bitmapHeight;
	private byte format;

	public ImageAsset()
	{
		unused = 0;
		bitmap = null;
		bitmapWidth = 0;
		bitmapHeight = 0;
		format = 0;
	}

	private ImageAsset(final Bitmap source)
	{
		unused = 0;
		bitmap = null;
		bitmapWidth = 0;
		bitmapHeight = 0;
		format = 0;
		bitmap = source;
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
	}

	public ImageAsset(final String iconName)
	{
		unused = 0;
		bitmap = null;
		bitmapWidth = 0;
		bitmapHeight = 0;
		format = 0;
		try
		{
			loadAsset(iconName);
		}
		catch (Exception exc)
		{
			// On failure the error is reported and the image stays without a bitmap, sized 0 by 0.
			ErrorReporter.reportWithMessage(this, exc, "(D_Image) Имя загружаемого файла: /" + iconName);
		}
	}

	public static ImageAsset decodeScaled(final byte[] data, final int targetW, final int targetH)
	{
		// Decodes the bytes, then scales to exactly targetW by targetH with filtering off, so the
		// aspect ratio is not kept.
		final Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), targetW, targetH, false);
		return new ImageAsset(scaledBitmap);
	}

	@Override
	public final void write(final ObjectWriter out) throws IOException
	{
		// The format byte, then the pixels as PNG after their byte count, as read takes them; an
		// image without a bitmap writes a count of 0.
		out.writeByte(format);
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		out.writeInt(png.size());
		out.writeBytes(png.toByteArray());
	}

	@Override
	public final void read(final ObjectReader in) throws IOException
	{
		// The default asset is loaded first, so a stream image that fails to decode still leaves
		// that bitmap; if the default fails to load, read throws before any stream bytes are read.
		loadAsset("img.png");
		this.format = in.readByte();
		final int size = in.readInt();
		// A size of 0 or less, as write gives for an image without a bitmap, reads no pixel bytes.
		if (size > 0)
		{
			try
			{
				final byte[] data = readBytes(in, size);
				// Data that fails to decode gives null, which throws here before the default
				// image is replaced.
				final Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
				this.bitmapWidth = decoded.getWidth();
				this.bitmapHeight = decoded.getHeight();
				this.bitmap = decoded;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// reads the announced number of bytes piece by piece, so memory grows only with the data actually received
	private static byte[] readBytes(final ObjectReader in, final int size) throws IOException
	{
		// Example: a size of 20000 is read as 8192, 8192 and 3616 bytes.
		final byte[] chunk = new byte[Math.min(size, 8192)];
		final ByteArrayOutputStream collected = new ByteArrayOutputStream(chunk.length);
		int remaining = size;
		while (remaining > 0)
		{
			final int n = Math.min(remaining, chunk.length);
			in.readInto(chunk, n);
			collected.write(chunk, 0, n);
			remaining -= n;
		}
		return collected.toByteArray();
	}

	@Override
	public final void loadAsset(final String path) throws IOException
	{
		InputStream assetInput = null;
		try
		{
			// Paths are looked up with a leading slash; the stream is closed in finally whether
			// decoding succeeds or not.
			assetInput = AssetLoader.open("/" + path);
			bitmap = BitmapFactory.decodeStream(assetInput);
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
		}
		catch (IOException ex)
		{
			ErrorReporter.reportWithMessage(this, ex, "Имя загружаемого файла: /" + path);
			throw ex;
		}
		finally
		{
			if (assetInput != null)
			{
				try
				{
					assetInput.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	public final int getWidth()
	{
		return bitmapWidth;
	}

	@Override
	public final int getHeight()
	{
		return bitmapHeight;
	}

	public final boolean hasBitmap()
	{
		return bitmap != null;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	@Override
	public final byte getFormat()
	{
		return format;
	}

	@Override
	public final long getByteSize()
	{
		// Four bytes per pixel, multiplied as long so large images cannot overflow int: 1000 by
		// 1000 gives 4000000.
		return (long) bitmapWidth * bitmapHeight * 4L;
	}

	public final int[][] toPixelArray()
	{
		// Without a bitmap the pixels stay zero, so the result is a zero-filled height-by-width
		// array.
		final int[] pixels = new int[bitmapHeight * bitmapWidth];
		if (bitmap != null) bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		final int[][] rows = (int[][]) Array.newInstance(Integer.TYPE, bitmapHeight, bitmapWidth);
		for (int i = 0; i < bitmapHeight; ++i)
		{
			// Row i is the slice starting at i times width; with width 3, row 2 starts at index 6.
			System.arraycopy(pixels, i * bitmapWidth, rows[i], 0, bitmapWidth);
		}
		return rows;
	}

	@Override
	public String toString()
	{
		return "CLASS{84}" + super.toString();
	}


}
