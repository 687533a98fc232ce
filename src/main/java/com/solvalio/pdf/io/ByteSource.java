package com.solvalio.pdf.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream of PDF bytes that can look at the next byte without taking it and
 * knows its position.
 */
public abstract class ByteSource extends InputStream {

	/** The next byte (0 to 255) without taking it, or -1 at the end. */
	public abstract int peek() throws IOException;

	/** The offset of the next byte to be returned. */
	public abstract long position();

	/**
	 * getPosition and getOffset are other names for position, so subclasses implement only
	 * position.
	 */
	public long getPosition() {
		return position();
	}

	public long getOffset() {
		return position();
	}
}
