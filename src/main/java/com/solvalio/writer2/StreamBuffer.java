/*
 * Packs indirect objects into one Flate-compressed object stream. Each addObject appends an object
 * number and body offset to the header and the object's bytes to the body; populateStream then
 * sets N to the object count and First to the header length, and deflates header followed by body.
 * Objects added after populateStream are not in the stream.
 */
package com.solvalio.writer2;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ChunkedByteArray;
import com.solvalio.pdf.objects.PdfContentBase;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

public class StreamBuffer {
	private int objectCount;

	private ChunkedByteArray header = new ChunkedByteArray(512);
	private PdfContentBase body = new PdfContentBase();
	
	private boolean firstEntry;
	
	public StreamBuffer(){
		firstEntry = true;
	}

	public int getObjectCount() {
		return objectCount;
	}

	public PdfStream build() throws PDFException {
		PdfStream s = new PdfStream();
		populateStream(s);
		return s;
	}

	public void populateStream(PdfStream s) throws PDFException {
		s.put("Type", new PdfName("ObjStm"));
		s.put("N", new PdfNumber2(objectCount));
		// Body offsets count from First. Example: header "5 0 7 12" is 8 bytes, so First is 8 and
		// object 7 starts at decoded byte 20.
		s.put("First", new PdfNumber2(header.size()));

		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DeflaterOutputStream out = new DeflaterOutputStream(bout);
			header.writeTo(out);
			body.writeTo(out);
			out.finish();

			s.setFilteredData(bout.toByteArray(), "FlateDecode");
		} catch (IOException e) {
			throw new PDFException("Error deflating stream.");
		}
	}

	public void addObject(PdfReference ref, PdfObject obj) throws PDFException {
		// The header lists pairs of object number and offset within the body.
		if (firstEntry) {
			header.write((ref.getObjectNumber() + " " + 0).getBytes());
			
			firstEntry = false;
		} else {
			// The offset is read before obj.write, so it marks where this object starts; the
			// leading space separates it from the previous pair.
			header.write((" " + ref.getObjectNumber() + " " + body.getLength()).getBytes());
		}
		objectCount++;
		obj.write(body);
	}
}
