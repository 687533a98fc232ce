package com.solvalio.pdf.io;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.PdfDocEncoding;

/**
 * A utility class to aid in writing data into PDF formatted bytes.
 * 
 *
 */
public class ByteWriter {

	/**
	 * All writes are appended to one growing buffer, starting with 256 bytes.
	 */
	ChunkedByteArray buffer = new ChunkedByteArray(256);

	/**
	 * Write a string into the byte array using the PdfDocEncoding
	 * @param p_StringValue value to write
	 */
	public void writeString(String p_StringValue){
		// Characters are encoded with PdfDocEncoding, so text the encoding cannot represent
		// depends on how that encoder handles it.
		buffer.write(PdfDocEncoding.getInstance().encode(p_StringValue, false));
	}
	
	/**
	 * Write a string into the buffer with the specified encoding
	 * @param string
	 * @param encoding
	 */
	public void writeStringWith(String string, CharEncoding encoding){
		buffer.write(encoding.encode(string, false));
	}
	
	/**
	 * Write the bytes to the buffer
	 * @param p_Bytes
	 */
	public void writeBytes(byte [] p_Bytes){
		buffer.write(p_Bytes);
	}
	
	/**
	 * @return the current byte array for all the stuff written to this buffer
	 */
	public byte [] toByteArray(){
		return buffer.toByteArray();
	}

}
