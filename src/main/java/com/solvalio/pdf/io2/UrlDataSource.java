/*
 * Presents a document at a URL as a random-access source, fetching fixed-size chunks on demand
 * with HTTP Range requests into a buffer sized from the content length. Every read, write and
 * output method first calls loadChunks for the bytes it touches, and loadChunks skips chunks
 * already flagged as loaded. When no length is reported, the whole body is read at once and every
 * chunk is flagged.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io.UrlConnectionFactory;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.util.LicenseValidator;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlDataSource implements RandomAccessSource {

	private UrlConnectionFactory connector;
	private byte buf[];

	private int chunkSize;
	/**
	 * One flag per chunk, set once its bytes in buf are filled. The count is the length over
	 * chunkSize rounded up, so 2500 bytes with chunkSize 1000 gives 3.
	 */
	private boolean[] chunkLoaded;

	public UrlDataSource(URL url, int chunkSize) throws IOException, PDFException {
		connector = new UrlConnectionFactory(url);
		this.chunkSize = chunkSize;
		URLConnection urlConn = connector.openConnection();
		urlConn.setUseCaches(false);
		int len = urlConn.getContentLength();
		if (len == -1) { // fall back to load the whole thing
			urlConn = connector.openConnection();
			urlConn.setUseCaches(false);
			InputStream in = urlConn.getInputStream();
			buf = StreamUtils.readAll(urlConn.getInputStream());
			in.close();
			chunkLoaded = new boolean[(int) Math.ceil(((double) buf.length) / this.chunkSize)];
			for (int i = 0; i < chunkLoaded.length; i++) {
				chunkLoaded[i] = true;
			}
		} else {
			buf = new byte[len];
			chunkLoaded = new boolean[(int) Math.ceil(((double) len) / this.chunkSize)];
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	@Override
	public void append(byte[] buffer) throws IOException {
		// Loads the final chunk while buf still has its original length, so its Range request ends
		// at the last server byte and not inside the appended bytes.
		if (buf.length > 0) {
			loadChunks(buf.length - 1, 1);
		}
		byte[] newbuf = new byte[buf.length + buffer.length];
		System.arraycopy(buf, 0, newbuf, 0, buf.length);
		System.arraycopy(buffer, 0, newbuf, buf.length, buffer.length);
		buf = newbuf;
		boolean[] newLoaded = new boolean[(int) Math.ceil(((double) buf.length) / chunkSize)];
		System.arraycopy(chunkLoaded, 0, newLoaded, 0, chunkLoaded.length);
		// New chunks hold only appended bytes and are flagged loaded; the old last chunk was
		// loaded above.
		for (int i = chunkLoaded.length; i < newLoaded.length; i++) {
			newLoaded[i] = true;
		}
		chunkLoaded = newLoaded;
	}

	@Override
	public void close() {
		buf = null;
	}

	@Override
	public long length() throws IOException {
		return buf.length;
	}

	@Override
	public int readByte(long position) throws IOException {
		if (position < buf.length) {
			loadChunks(position, 1);
			return 0xff & (buf[(int) position]);
		} else {
			return -1;
		}
	}

	@Override
	public void writeAt(byte[] buffer, long position) throws IOException {
		loadChunks(position, buffer.length);
		System.arraycopy(buffer, 0, buf, (int) position, buffer.length);
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		if (buf.length > 0) {
			loadChunks(0, buf.length);
		}
		os.write(buf);
	}

	@Override
	public void writeRange(OutputStream os, long start, long stop) throws IOException {
		loadChunks(start, (int) stop);
		os.write(buf, (int) start, (int) stop);
	}

	@Override
	public int read(long position, byte[] buffer, int off, int len) throws IOException {
		if (position < buf.length) {
			int read = (int) Math.min(buf.length - position, len);
			loadChunks(position, read);

			System.arraycopy(buf, (int) position, buffer, off, read);

			return read;
		}
		return -1;
	}

	/**
	 * Fetches the chunks covering position to position plus len minus one: with chunkSize 1000,
	 * position 1500 and len 1000 touch chunks 1 and 2.
	 */
	private synchronized void loadChunks(long position, int len) throws IOException {
		int startChunk = (int) position / chunkSize;
		int endChunk = (int) (position + len - 1) / chunkSize;
		for (int chunk = startChunk; chunk <= endChunk; chunk++) {
			if (!chunkLoaded[chunk]) {
				LicenseValidator.debugPrint("Load " + chunk);
				long chunkStart = (chunk * chunkSize);
				// The last chunk is clipped to the buffer end, so chunk 2 of a 2500-byte buffer
				// requests bytes 2000-2499.
				long chunkEnd = Math.min(chunkStart + chunkSize - 1, buf.length - 1);
				int chunkLen = (int) (chunkEnd - chunkStart + 1);
				try {

					URLConnection urlConn = connector.openConnection();
					urlConn.setUseCaches(false);
					urlConn.setRequestProperty("Range", "bytes=" + chunkStart + "-" + chunkEnd);

					DataInputStream dis = new DataInputStream(urlConn.getInputStream());
					try {
						// If readFully throws, the flag stays unset and a later call fetches the
						// chunk again.
						dis.readFully(buf, (int) chunkStart, chunkLen);
					} finally {
						dis.close();
					}
					chunkLoaded[chunk] = true;
				} catch (PDFException e) {
					throw new IOException(e);
				}
			}
		}
	}

	@Override
	public InputStream getInputStream(long start, long stop) {
		return new RangeInputStream2(this, start, stop);
	}
}
