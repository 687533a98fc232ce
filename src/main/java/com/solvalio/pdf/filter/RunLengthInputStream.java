/*
 * Decodes PDF RunLength data, either all at once with decode or one run per readInto call. When
 * recording, it also keeps every encoded byte it reads for getRecorded. A length n of 0-127 copies
 * the next n+1 bytes, 129-255 repeats the next byte 257-n times, and 128 ends the data.
 */
package com.solvalio.pdf.filter;

import com.solvalio.pdf.io.ChunkedByteArray;

import java.io.IOException;
import java.io.InputStream;

public class RunLengthInputStream extends DecodingInputStream {
	private boolean recording = false;
	private ChunkedByteArray recorded;
	
	public RunLengthInputStream(InputStream in, boolean recording) {
		super(in);
		this.recording = recording;
		if (recording) {
			recorded = new ChunkedByteArray();
		}
	}
	
	public static byte[] decode(byte[] encoded) {
		ChunkedByteArray out = new ChunkedByteArray();
		int pos, runLen;
		
		pos = 0;
		while (pos < encoded.length) {
			runLen = (0xff & encoded[pos]);
			if (runLen <= 127) {
				// A literal run longer than the remaining data is cut short; e.g. 5 bytes with
				// length 10 at position 0 copy bytes 1-4.
				if (pos + 1 + runLen + 1 >= encoded.length) {
					runLen = encoded.length - (pos + 1) - 1;
				}
				out.write(encoded, pos + 1, runLen + 1);
				pos += runLen + 2;
				continue;
			}
			
			if (runLen == 128) {
				break;
			}
			
			for (int i = 0; i < 257 - runLen; i++) {
				out.write(encoded[pos + 1]);
			}
			pos += 2;
		}
		return out.toByteArray();
	}
	
	@Override
	protected int readInto(byte[] buf) throws IOException {
		// Each call decodes one run, so buf must hold up to 128 bytes; both end of data and the
		// 128 marker return 0.
		int	runLen = in.read();
		if (runLen == -1) {
			return 0;
		}
			
		if (recording) {
			recorded.write((byte)runLen);
		}
			
		if (runLen <= 127) {
			int i;
			for (i = 0; i < runLen + 1; i++) {
				int n = in.read();
				if (n == -1) {
					break;
				}
				if (recording) {
					recorded.write((byte)n);
				}
				buf[i] = (byte)n;
			}
			return i;
		}
			
		if (runLen == 128) {
			return 0;
		}
			
		int pos = 0;
		int v = in.read();
			
		if (recording) {
			recorded.write((byte)v);
		}
			
			for (int i = 0; i < 257 - runLen; i++) {
				buf[pos++] = (byte)v;
		}
			
		return pos;
	}
	
	public byte[] getRecorded() {
		if (recorded != null) {
			return recorded.toByteArray();
		}
		return null;
	}
}
