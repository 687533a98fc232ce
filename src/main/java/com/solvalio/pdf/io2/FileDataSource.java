/*
 * Adapts a RandomAccessStore to the RandomAccessSource interface, forwarding every read, write,
 * copy and append to the single store opened in the constructor. The writable flag selects the
 * "rw" or "r" open mode and is also passed to the store. Ranged input streams are built over this
 * object itself, so they read through the same store; close releases the store and drops the
 * field.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.source.RandomAccessSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataSource implements RandomAccessSource {
	private RandomAccessStore file;

	public FileDataSource(File source, boolean writable) throws IOException {
		String mode;

		if (writable) {
			mode = "rw";
		} else {
			mode = "r";
		}

		// The store is this object's only state, and once close sets the field to null any later
		// call dereferences null.
		file = new RandomAccessStore(source, mode, writable);
	}

	@Override
	public int read(long pos, byte[] out, int offset, int length) throws IOException {
		return file.readRangeAt(pos, out, offset, length);
	}
	
	@Override
	public int readByte(long pos) throws IOException {
		return file.readUnsignedByteAt(pos);
	}
	
	@Override
	public long length() throws IOException {
		return file.length();
	}
	
	@Override
	public void writeAt(byte[] in, long pos) throws IOException {
		file.writeAt(in, pos, 0, in.length);
	}
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
		file.copyTo(os, 0, file.length());
	}
	
	@Override
	public void writeRange(OutputStream os, long from, long to) throws IOException {
		file.copyTo(os, from, to);
	}
	
	@Override
	public void append(byte[] ba) throws IOException {
		file.appendBytes(ba);
	}
	
	@Override
	protected void finalize()  {
		close();
	}

	@Override
	public void close() {
		// An IOException from closing is swallowed, and the finally block clears the field whether
		// or not closing succeeded.
		try {
			file.close();
		} catch (IOException e) {
			return;
		} finally {
			file = null;
		}
	}

	@Override
	public InputStream getInputStream(long start, long end) {
		return new RangeInputStream(this, start, end);
	}

}
