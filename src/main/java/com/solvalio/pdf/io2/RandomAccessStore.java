/*
 * Wraps a RandomAccessFile with synchronized methods, so a seek and the read or write after it
 * happen as one step for threads that share the store. Methods that take an offset seek first.
 * readUnsignedByte, readSignedByte and position work at the shared file pointer left by the
 * previous call, so their results depend on call order. readRangeAt clips its requests to the
 * current file length, and appendBytes writes at the end.
 */
package com.solvalio.pdf.io2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessStore {
	private RandomAccessFile file;
	private static final int BUFFER_SIZE = 4 * 1024 * 1024;

	public RandomAccessStore(File file, String mode, boolean locked) throws FileNotFoundException, IOException {
		this.file = new RandomAccessFile(file, mode);

		if (locked) {
			// The returned lock is not kept. A lock that was obtained lasts until close releases
			// the file's channel.
			this.file.getChannel().tryLock();
		}
	}

	public synchronized void seekTo(long offset) throws IOException {
		file.seek(offset);
	}

	public synchronized int readUnsignedByteAt(long offset) throws IOException {
		file.seek(offset);
		return file.read();
	}

	public synchronized int readUnsignedByte() throws IOException {
		return file.read();
	}

	public synchronized int readAt(long destOffset, byte[] destBytes) throws IOException {

		return readRangeAt(destOffset, destBytes, 0, destBytes.length);
	}

	public synchronized int readRangeAt(long destOffset, byte[] destBytes, int start, int length) throws IOException {

		// Example: for a 1000-byte file, offset 990 and length 64, only 10 bytes are read and 10
		// is returned.
		long maxRead = file.length() - destOffset;

		length = (int) Math.min(length, maxRead);

		if (length == 0) {
			// Nothing left to read at this offset
			return 0;
		}

		file.seek(destOffset);

		// readFully either fills all length bytes or throws EOFException.
		file.readFully(destBytes, start, length);

		return length;
	}

	public synchronized long length() throws IOException {
		return file.length();
	}

	public synchronized long position() throws IOException {
		return file.getFilePointer();
	}

	public synchronized byte readSignedByte() throws IOException {
		return file.readByte();
	}

	public synchronized byte readSignedByteAt(long offset) throws IOException {
		file.seek(offset);
		return file.readByte();
	}

	public synchronized void appendBytes(byte[] content) throws IOException {
		file.seek(file.length());
		file.write(content);
	}

	public synchronized void close() throws IOException {
		file.close();
	}

	public synchronized void copyTo(OutputStream os, long sourceOffset, long sourceLength) throws IOException {
		file.seek(sourceOffset);

		// Each call allocates a fresh 4 MiB buffer.
		byte buffer[] = new byte[BUFFER_SIZE];

		// Copies in chunks of at most 4 MiB: 10 MiB goes as 4, 4 and 2. A short file ends the loop
		// with EOFException from readFully.
		for (long i = 0; i < sourceLength;) {
			int chunk = (int) Math.min(buffer.length, sourceLength - i);

			file.readFully(buffer, 0, chunk);

			os.write(buffer, 0, chunk);

			sourceOffset += chunk;

			i += chunk;
		}
	}

	public synchronized void writeAt(byte[] b, long offset, int l, int lf) throws IOException {
		file.seek(offset);
		// l is passed as the array start index and lf as the byte count, in the order
		// RandomAccessFile.write expects.
		file.write(b, l, lf);
	}

	/** Sets the length of the file, cutting it or growing it. */
	public synchronized void setLength(long size) throws IOException {
		file.setLength(size);
	}

	/**
	 * Same effect as setLength, but visible only inside the package.
	 */
	synchronized void truncate(long size) throws IOException {
		file.setLength(size);
	}
}
