/*
 * Inflates zlib-wrapped deflate data for the decoding stream base class. The constructor drops the
 * two-byte header. Each fillBuffer call first drains input the Inflater already holds, and reads
 * up to 512 more compressed bytes only when that yields nothing. close and reset keep the Inflater
 * in step with the stream.
 */
package com.solvalio.pdf.filter;

import com.solvalio.util.LicenseValidator;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public class FlateInputStream extends DecodingInputStream {

	protected Inflater inflater;
	protected byte[] inputBuffer;

	private boolean endOfData = false;
	
	public FlateInputStream (InputStream in) {
		super (in);

		//  Skip the 2-byte zlib header; the inflater below works on raw
		//  deflate data (nowrap)
		try {
			in.read ();
			in.read ();
		} catch (IOException e) {}

		inflater = new Inflater (true);

		inputBuffer = new byte [512];

	}

	@Override
	protected int fillBuffer (byte[] buffer) throws IOException {
		if (endOfData)
			return -1;

		int n;
		long totalOut = inflater.getTotalOut ();
		try {
			n = inflater.inflate (buffer);
			if (n == 0) {
				n = input.read (inputBuffer, 0, inputBuffer.length);
				if (n == -1)
					return -1;
				inflater.setInput (inputBuffer, 0, n);
				n = inflater.inflate (buffer);
			}
		} catch (DataFormatException e) {
			// Output produced before the data error is returned as this call's result, and
			// endOfData makes every later call report end of data.
			if (totalOut < inflater.getTotalOut ()) {
				endOfData = true;
				return (int)(inflater.getTotalOut () - totalOut);
			}
			String msg = e.getMessage ();

			LicenseValidator.logThrowable (e);
			throw new ZipException (msg != null ? msg : "Invalid ZLIB data format");
	    }
		// Zero output even after fresh input is reported as end of data.
		return n != 0 ? n : -1;
	}

	@Override
	public void close () throws IOException {
		inflater.end ();
		super.close ();
	}

	@Override
	public synchronized void reset () throws IOException {
		inflater.reset ();
		super.reset ();
		endOfData = false;
	}
}
