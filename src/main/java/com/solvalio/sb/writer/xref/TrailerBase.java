/*
 * Writes a trailer keyword and dictionary whose byte count is fixed by a dry run. measureTrailer
 * records that count, and writeTo pads later, shorter output with spaces so offsets computed from
 * getLength stay valid.
 */
package com.solvalio.sb.writer.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.sb.linear.Section2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base class for writing trailers
 *
 */
public abstract class TrailerBase implements Section2 {
	protected PdfDictionary dictionary=new PdfDictionary();
	private long endOffset;
	
	protected TrailerBase(int length) throws IOException, PDFException {
		dictionary.putEntry("Size", new PdfNumber2(length));
	}
	
	/**
	 * Subclasses call this after adding all entries; until then endOffset and getLength are 0.
	 */
	protected void measureTrailer() throws IOException, PDFException {
		ContentWriter dummyOut=new ContentWriter(new ByteArrayOutputStream());
		dummyOut.writeString("trailer\n");
		dictionary.writeEncrypted(dummyOut, null, -1, -1);
		dummyOut.writeString("\n");
		endOffset=dummyOut.getPosition();
	}
	
	@Override
	public void writeTo(ContentWriter output) throws IOException, PDFException{
		long startPos=output.getPosition();
		output.writeString("trailer\n");
		dictionary.writeEncrypted(output, null, -1, -1);
		long endPos=output.getPosition();
		long length=endPos-startPos;
		// Writes endOffset minus body length minus one spaces, then the newline. A measured body
		// of 100 (endOffset 101) and an actual body of 97 give 3 spaces, 101 bytes in all.
		while(++length<endOffset) {
			output.write(' ');
		}
		output.writeString("\n");
	}


	@Override
	public long getLength() {
		return endOffset;
	}

}
