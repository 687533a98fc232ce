package com.solvalio.sb.xrefstream;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.sb.linear.hint.HintStreamBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The XRefStreamObject writes a stream object holding the page data followed
 * by the object index data. The "S" entry holds the length of the page data.
 * 
 *
 */
public class XRefStreamObject {

	/** Int value corresponding to the object number */
	private int objectNumber;
	
	/** Dictionary and stream data */
	private PdfStream contents;
	
	/** Stores object indexes and offsets */
	private ObjectIndex objectIndex;

	/** Builds data for content stream */
	private XRefStreamBuilder xrefBuilder;

	private StandardSecurityHandler params;


	public XRefStreamObject(HintStreamBuilder hintBuilder,
			long hintStreamSize, long hintStreamOffset,
			StandardSecurityHandler params) throws IOException {
		contents = new PdfStream();
		this.params = params;

		// The page count is used as the object number of this stream.
		objectNumber = hintBuilder.getPageCount();
		objectIndex = new ObjectIndex(hintStreamOffset, hintBuilder);
		xrefBuilder = new XRefStreamBuilder(hintStreamSize, hintBuilder,
				objectIndex);

		byte[] objIndData = objectIndex.getData();
		byte[] xrefData = xrefBuilder.getData();
		
		// S gives the byte length of the page data, which comes first. The object index data
		// follows directly after it.
		contents.put("S", new PdfInteger(xrefData.length));

		byte[] streamData = new byte[xrefData.length + objIndData.length];
		System.arraycopy(xrefData, 0, streamData, 0, xrefData.length);
		System.arraycopy(objIndData, 0, streamData, xrefData.length, objIndData.length);
		contents.setStreamData(streamData);
	}


	
	public void writeObject(ContentWriter writer) throws IOException, PDFException {
		writer.writeString(objectNumber + " " + 0 + " obj" + "\n");
		
		// The hint stream is encrypted like every other stream of an encrypted file. The
		// generation number is always 0.
		contents.write(writer, params, objectNumber, 0);

		writer.writeString("\n" + "endobj" + "\n");
	}
	
	/**
	 * The size of the object in bytes if written to a ContentWriter.
	 * 
	 * @return The objects byte size.
	 */
	public long measureSize() throws IOException, PDFException {
		ContentWriter writer = new ContentWriter(new ByteArrayOutputStream());
		writeObject(writer);
		// Writes the whole object to a throwaway buffer to measure its size, so each call does all
		// the writing work again.
		return writer.getBytesWritten();
	}
	
	public long getSize() throws IOException, PDFException {
		return measureSize();
	}

}
