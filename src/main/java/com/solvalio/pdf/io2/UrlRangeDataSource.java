/*
 * Serves random reads of a remote resource by mirroring it into a local file block by block with
 * HTTP Range requests. When the content length is reported, the constructor sizes the local store
 * to it and leaves every block unfetched. When the length is unknown, it downloads everything and
 * marks all blocks fetched. Each read, write and copy first calls fetchRange so that the blocks it
 * touches are present locally, and close deletes the local file.
 */
package com.solvalio.pdf.io2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.RandomAccessSource;
import com.solvalio.pdf.io.FileUtils;
import com.solvalio.pdf.io.UrlConnectionFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UrlRangeDataSource implements RandomAccessSource {
	private File file;
	private RandomAccessStore store;
	private UrlConnectionFactory urlSource;
	private int blockSize;
	/**
	 * Entry i is true once bytes i*blockSize through (i+1)*blockSize-1 are stored locally.
	 */
	private boolean[] fetchedBlocks;
	/**
	 * Shared by every block download, which fetchRange performs while holding this object's lock.
	 */
	private byte[] blockBuffer;

	public UrlRangeDataSource(URL src, File file, int blockSize) throws IOException, PDFException {
		urlSource = new UrlConnectionFactory(src);
		this.file = file;
		this.blockSize = blockSize;
		blockBuffer = new byte[blockSize];

		URLConnection conn = urlSource.openConnection();
		conn.setUseCaches(false);
		int len = conn.getContentLength();
		if (len == -1) {
			// Unknown length: download the whole file at once
			FileOutputStream fos = new FileOutputStream(this.file);
			conn = urlSource.openConnection();
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			FileUtils.copyStream(is, fos);
			fos.close();
			is.close();
			store = new RandomAccessStore(this.file, "rw", false);
			// The block count rounds up, so a 2500-byte file with blockSize 1000 has 3 blocks.
			fetchedBlocks = new boolean[(int)Math.ceil((double)store.length()/this.blockSize)];
			for (int i=0; i<fetchedBlocks.length; i++) {
				fetchedBlocks[i] = true;
			}
		} else {
			store = new RandomAccessStore(this.file, "rw", false);
			// The file is sized up front so each Range response can be written at its own offset.
			store.setLength(len);
			fetchedBlocks = new boolean[(int)Math.ceil((double)len/this.blockSize)];
		}
	}

	@Override
	protected void finalize() throws Throwable  {
		close();
	}

	@Override
	public void append(byte[] ba) throws IOException {
		// The old last block is fetched first, so a later fetch cannot overwrite appended bytes.
		fetchRange(store.length() - 1, 1);
		store.appendBytes(ba);
	}
	
	@Override
	public void close() {
		try {
			if (store != null) {
				store.close();
			}
			if (file != null && file.exists()) {
				file.delete();
			}
		} catch (IOException e) {
			return;
		} finally {
			store = null;
			file = null;
		}
	}

	@Override
	public long length() throws IOException {
		return store.length();
	}

	@Override
	public int readByte(long offset) throws IOException {
		// An offset at or past the end returns -1 without making any request.
		if (offset < store.length()) {
			fetchRange(offset, 1);
			return store.readUnsignedByteAt(offset); 
		}
		return -1;
	}

	@Override
	public void writeAt(byte[] in, long pos) throws IOException {
		fetchRange(pos, in.length);
		store.writeAt(in, pos, 0, in.length);
	}

	@Override
	public void writeTo(OutputStream os) throws IOException {
		fetchRange(0, (int) store.length());
		store.copyTo(os, 0, store.length());
	}

	@Override
	public void writeRange(OutputStream os, long from, long to) throws IOException {
		fetchRange(from, (int) to);
		store.copyTo(os, from, to);
	}

	@Override
	public int read(long pos, byte[] out, int offset, int length) throws IOException {
		if (pos < store.length()) {
			// The request is cut to the bytes left in the file: pos 990 of 1000 with length 50
			// reads 10.
			int len = Math.min((int)(store.length() - pos), length);
			fetchRange(pos, len);
			return store.readRangeAt(pos, out, offset, len); 
		}
		return -1;
	}

	// Downloads every block in the range that is not yet stored locally
	private synchronized void fetchRange(long from, int length) throws IOException {
		// With blockSize 1000, from 1500 and length 1000 covers blocks 1 and 2.
		int fromBlock = (int)from/blockSize;
		int toBlock = (int)(from + length - 1)/blockSize;

		for (int i = fromBlock; i <= toBlock; i++) {
			if (i < fetchedBlocks.length && !fetchedBlocks[i]) {
				long fReq = i*blockSize;
				// The last block ends at the file's final byte, so its request can be shorter than
				// blockSize.
				long tReq = Math.min(fReq + blockSize - 1, store.length() - 1);
				int innerLength = (int) (tReq - fReq + 1);
				
				try {
					URLConnection conn = urlSource.openConnection();
					conn.setUseCaches(false);
					conn.setRequestProperty("Range", "bytes=" + fReq + "-" + tReq);
					InputStream is = conn.getInputStream();

					try {
						// If the response is shorter than innerLength, readFully throws
						// EOFException and the block stays unmarked.
						new DataInputStream(is).readFully(blockBuffer, 0, innerLength);
					} finally {
						is.close();
					}
					store.writeAt(blockBuffer, fReq, 0, innerLength);
					fetchedBlocks[i] = true;
				} catch (PDFException e) {
					throw new IOException(e);
				}
			}
		}
	}
	
	@Override
	public InputStream getInputStream(long start, long end) {
		return new RangeInputStream(this, start, end);
	}

}
