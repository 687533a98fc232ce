/*
 * Abstract byte sink that the codec writes to. supportsSeek reports whether seek can move back to
 * rewrite earlier bytes, which the in-memory ByteArrayOutput allows and the forward-only
 * StreamOutput does not.
 */
package com.solvalio.jpeg2000;

import java.io.IOException;

public abstract class OutputSink
{
	public abstract void write(byte[] b) throws IOException;
	
	public abstract void write(byte[] src, int offset, int length) throws IOException;
	
	public abstract void writeString(String s) throws IOException;

	public abstract void flush() throws IOException;
	
	public abstract boolean supportsSeek();

	public abstract void writeZeros(int count) throws IOException;
	
	public abstract long getPosition() throws IOException;

	public abstract void seek(long offset) throws IOException;

	public abstract void close() throws IOException;
}
