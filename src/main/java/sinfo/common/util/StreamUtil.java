/*
 * Stream helpers that read everything or a fixed count into byte arrays, and close streams
 * quietly.
 */
package sinfo.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class StreamUtil {

	private StreamUtil() {
	}

	/**
	 * Reads to the end of the stream without closing it. The result wraps an array that holds
	 * exactly the data read.
	 */
	public static ByteBuffer readStreamDataUntillEOF(InputStream in, int initialBufferSize) throws IOException {
		// At least 16 bytes, so a zero or negative size still works.
		byte[] buf = new byte[Math.max(initialBufferSize, 16)];
		int len = 0;
		int n;
		while ((n = in.read(buf, len, buf.length - len)) >= 0) {
			len += n;
			// Doubling when full keeps the free space above zero, so read is never asked for 0
			// bytes: 40 bytes read with size 16 grow the buffer from 16 to 32 to 64, then 40 are
			// copied out.
			if (len == buf.length) buf = Arrays.copyOf(buf, buf.length * 2);
		}
		return ByteBuffer.wrap(Arrays.copyOf(buf, len));
	}

	/**
	 * Reads until len bytes are read or the stream ends; returns the count read.
	 */
	public static int readExactly(InputStream in, byte[] buf, int off, int len) throws IOException {
		int total = 0;
		while (total < len) {
			int n = in.read(buf, off + total, len - total);
			// The end of the stream stops the loop early, so a result below len means the stream
			// ended.
			if (n < 0) break;
			total += n;
		}
		return total;
	}

	public static void safeCloseStream(Closeable stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
