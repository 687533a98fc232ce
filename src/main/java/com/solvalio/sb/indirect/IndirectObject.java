/*
 * Wraps one PDF object under an object number and writes it as an indirect block: header, content,
 * endobj, with generation always 0. Subclasses supply the content; the store supplies the security
 * handler passed to the object's write.
 */
package com.solvalio.sb.indirect;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.writer.XrefStreamObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents a PDF object to be stored in an indirect block.
 *
 */
public abstract class IndirectObject {
	protected int objectNumber;
	private PdfReference reference;
	/**
	 * Built on the first writeTo and reused afterwards, so later changes to content or number are
	 * not written.
	 */
	private byte[] cachedBytes;
	private ObjectStore store;
	
	public IndirectObject (int objectNumber, ObjectStore store) {
		this.objectNumber =  objectNumber;
		this.store = store;
	}

	protected ObjectStore getStore() {
		return store;
	}

	public int getObjectNumber() { 
		return objectNumber;
	}
	
	public void setObjectNumber(int objectNumber) { 
		this.objectNumber = objectNumber;
	}
	
	public abstract ObjectContent getContent();

	public long writeTo(ContentWriter writer) throws IOException, PDFException {
		long start = writer.getPosition();

		if (cachedBytes == null)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ContentWriter buffer = new ContentWriter(bytes);
				
			buffer.writeString(new StringBuilder().append(objectNumber).append(" ").append(0).append(" obj\n").toString());
			getContent().getPdfObject().write(buffer, store.getReader(), objectNumber, 0);
			buffer.writeString("\nendobj\n");
			buffer.flush();
			cachedBytes = bytes.toByteArray();
		}
		
		assert cachedBytes != null;
		writer.write(cachedBytes);
		
		return writer.getPosition() - start;
	}
	
	/**
	 * Built once, so a later setObjectNumber does not change the returned reference.
	 */
	public PdfReference getReference() {
		if (reference == null)
			reference = new XrefStreamObject(null, objectNumber, 0);
		return reference; 
	}
}
