package com.solvalio.pdf.util;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads the decoded data of several streams one after the other, as one stream. A newline is put
 * between two streams, so that a token at the end of one is not joined to a token at the start of
 * the next (page contents split over several streams are read this way).
 */
public class MultiStreamInput extends InputStream {

	private final List<PdfStream> streams;
	private int next = 0;
	private InputStream current;
	/**
	 * Set when a stream ends and another follows. The next read then returns one newline before
	 * the next stream's first byte.
	 */
	private boolean separatorPending = false;

	public MultiStreamInput(List<PdfStream> streams) {
		this.streams = streams;
	}

	/**
	 * Moves to the next stream; returns false when there is none.
	 */
	private boolean advance() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		// After close() next equals the size, so no stream is reopened and reads return -1.
		if (next >= streams.size()) {
			return false;
		}
		try {
			// next is raised before decoding. A stream that fails to decode is therefore skipped
			// by a later read, not retried.
			current = streams.get(next++).getDecodedStream();
		} catch (PDFException e) {
			throw new IOException(e.getMessage(), e);
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		while (true) {
			if (separatorPending) {
				separatorPending = false;
				return '\n';
			}
			if (current == null) {
				if (!advance()) {
					return -1;
				}
			}
			int b = current.read();
			if (b >= 0) {
				return b;
			}
			// Checked before closing. No newline follows the last stream, and an empty list reads
			// -1 at once.
			boolean more = next < streams.size();
			current.close();
			current = null;
			if (!more) {
				return -1;
			}
			separatorPending = true;
		}
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		// A zero-length request returns 0 without opening or reading any stream.
		if (len == 0) {
			return 0;
		}
		while (true) {
			if (separatorPending) {
				separatorPending = false;
				// The newline goes out as a read of its own, so it needs only one byte of room.
				buf[off] = '\n';
				return 1;
			}
			if (current == null) {
				if (!advance()) {
					return -1;
				}
			}
			int n = current.read(buf, off, len);
			if (n > 0) {
				return n;
			}
			// A stream that reads 0 bytes for a non-zero length is asked again.
			if (n == 0) {
				continue;
			}
			boolean more = next < streams.size();
			current.close();
			current = null;
			if (!more) {
				return -1;
			}
			separatorPending = true;
		}
	}

	@Override
	public void close() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		// Marks every stream as used, so later reads return -1.
		next = streams.size();
	}
}
