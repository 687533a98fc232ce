/*
 * Builds a fixed header once from a version pair: the text %PDF-major.minor and a newline,
 * followed by a constant six-byte comment line. writeTo emits those bytes, and getLength reports
 * their count.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.sb.linear.Section2;

import java.io.IOException;

public class HeaderWriter implements Section2 {
	private static final String headerPrefix = "%PDF-"; 
	private static final byte[] binaryComment={'%',(byte) 0xe2, (byte)0xe3,(byte) 0xcf,(byte)0xd3,'\n'};
	/**
	 * For version 1.7 the text part is 9 bytes, so this array holds 15.
	 */
	private byte[] headerBytes;
		
	
	public HeaderWriter(int majorVersion, int minorVersion) {
		byte[] header=new StringBuilder(headerPrefix).append(majorVersion).append(".").append(minorVersion).append("\n").toString().getBytes();
		headerBytes=new byte[header.length+binaryComment.length];
		System.arraycopy(header, 0, headerBytes, 0, header.length);
		System.arraycopy(binaryComment, 0, headerBytes, header.length, binaryComment.length);
	}
	
	@Override
	public void writeTo(ContentWriter output) throws IOException {
		output.write(headerBytes);
	}


	@Override
	public long getLength() {
		return headerBytes.length;
	}

}
