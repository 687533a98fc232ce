/*
 * Represents a BDC marked-content start that carries a tag and a properties object. It only
 * serializes, handing both to the writer, and getName reports "BDC".
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.util.LicenseValidator;

public class BeginMarkedContentOperator extends MarkedContentOperator {
	protected PdfObject properties;

	public BeginMarkedContentOperator(String tag, PdfObject properties) {
		super(tag);
		this.properties = properties;
	}

	public PdfObject getProperties() {
		return properties;
	}

	@Override
	public void writeTo(ContentStreamWriter contentStreamWriter) {
		try {
			contentStreamWriter.beginMarkedContent(tag, properties);
		} catch (PDFException e) {
			// A PDFException from the writer is logged and swallowed, so one failing marker does
			// not stop the rest of the stream from being written.
			LicenseValidator.logThrowable(e);
		}
	}

	@Override
	public ContentOperator copy() {
		// The copy shares the same properties object rather than getting its own.
		return new BeginMarkedContentOperator(tag, properties);
	}

	@Override
	public String getName() {
		return "BDC";
	}
}
