/*
 * Adapts a ByteBuffer to RandomAccessInput: reads, skips and seeks move the buffer's own position,
 * length reports its limit, and the input always reports itself seekable.
 */
package com.solvalio.jpeg2000;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * RandomAccessInput that reads from a ByteBuffer
 */
public class ByteBufferInput extends RandomAccessInput {

	private ByteBuffer buffer = null;
	
	public ByteBufferInput(ByteBuffer buffer){
		this.buffer = buffer;
	}
	
	@Override
	public synchronized int read(byte[] b, int off, int len)
			throws IOException {
		// Returns -1 only once nothing remains; otherwise len is cut to what is left, so asking
		// for 10 bytes with 4 remaining yields 4.
		if(buffer.remaining()>0){
			if(len>buffer.remaining()){
				len = buffer.remaining();
			}
			buffer.get(b, off, len);
			return len;
		}
		return -1;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}

	@Override
	public int readUnsignedShort() throws IOException {
		// Both bytes must remain; the mask maps the signed short to 0..65535.
		if(buffer.remaining()>=2){
			return buffer.getShort()&0xffff;
		}
		throw new EOFException();
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public synchronized long skip(long n) throws IOException {
		int checkpos = (int)(buffer.position() + n);
		long temp = checkpos - buffer.position();
		// A target past the limit stops at the limit.
		if(checkpos>buffer.limit()){
			checkpos = buffer.limit();
		} 
		buffer.position(checkpos);
		return temp;
	}

	@Override
	public long position() throws IOException {
		return buffer.position();
	}

	@Override
	public synchronized void seek(long pos) throws IOException {
		buffer.position((int)pos);
	}

	@Override
	public long length() throws IOException {
		return buffer.limit();
	}
}
