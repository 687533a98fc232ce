/*
 * Sends output to a RandomAccessFile, so callers can read the position, seek back and overwrite
 * earlier bytes; close also closes a file passed in.
 */
package com.solvalio.jpeg2000;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileOutput extends OutputSink {
	private RandomAccessFile file;

	public FileOutput(RandomAccessFile file) {
		this.file = file;
	}

	public FileOutput(File cachedFile) throws IOException {
		this.file = new RandomAccessFile(cachedFile, "rw");
		// Truncates existing content so output starts from an empty file.
		file.setLength(0);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		file.write(b);
	}

	@Override
	public void writeString(String value) throws IOException {
		file.write(value.getBytes());
	}

	@Override
	public void flush() throws IOException {
	}

	@Override
	public boolean supportsSeek() {
		return true;
	}

	@Override
	public long getPosition() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public void seek(long position) throws IOException {
		file.seek(position);
	}

	@Override
	public void writeZeros(int count) throws IOException {
		// Only moves the pointer; the file grows past the gap only when a later write lands beyond
		// it.
		file.seek(file.getFilePointer() + count);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
