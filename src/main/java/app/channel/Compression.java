/*
 * Deflates and inflates whole byte arrays in memory with java.util.zip, copying output in
 * 4096-byte chunks into a growing stream until the stream reports it is finished; inflate format
 * errors and cut-off input both surface as IOException.
 */
package app.channel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Packs and unpacks frame bodies whose compressed flag is set.
 */
public final class Compression {
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// No output while the inflater still wants input or a preset dictionary means the
				// data ended early; without this check the loop would spin forever.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IOException("truncated compressed data");
				}
				out.write(buffer, 0, count);
			}
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
