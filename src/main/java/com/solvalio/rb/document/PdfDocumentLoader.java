/*
 * Opens a PDF document from a DocumentSource, URL, InputStream or file path together with an
 * IPassword; each convenience constructor wraps its input in the matching source type and
 * delegates to the first, which passes both to PDFDocumentBase.
 */
package com.solvalio.rb.document;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.source.UrlStreamSource;

import java.io.InputStream;
import java.net.URL;

public class PdfDocumentLoader extends PDFDocumentBase {

	public PdfDocumentLoader(DocumentSource src, IPassword pass) throws PDFException {
		super(src, pass);
	}

	public PdfDocumentLoader(URL url, IPassword pass) throws PDFException {
		this(new UrlStreamSource(url), pass);
	}

	public PdfDocumentLoader(InputStream in, IPassword pass) throws PDFException {
		this(new StreamSource(in), pass);
	}

	public PdfDocumentLoader(String path, IPassword pass) throws PDFException {
		this(new FileSource(path), pass);
	}
}
