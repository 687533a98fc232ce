/*
 * Holds the parts a writer needs from a source document: trailer dictionary, object dictionaries,
 * security handler and signature dictionary, each returned by its getter as passed in.
 */
package com.solvalio.writer;

import com.solvalio.jb.signing.SignatureDictionary;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardSecurityHandler;
import com.solvalio.pdf.objects.PdfDictionary;

import java.util.List;

public class DocumentTrailer {

	private PdfDictionary trailer;
	private StandardSecurityHandler security;
	private List<PdfDictionary> objects;
	private SignatureDictionary xrefTable;

	public DocumentTrailer(PdfDictionary trailerDict, List<PdfDictionary> objects, StandardSecurityHandler security, SignatureDictionary xrefTable) {
		trailer = trailerDict;
		this.objects = objects;
		this.security = security;
		this.xrefTable = xrefTable;
	}

	/**
	 * Resolves the trailer's Root entry and casts it, so a Root that resolves to something other
	 * than a dictionary throws ClassCastException.
	 */
	public PdfDictionary getRoot() throws PDFException {
		return (PdfDictionary) trailer.getResolved("Root");
	}

	public List<PdfDictionary> getObjects() {
		return objects;
	}

	public PdfDictionary getTrailer() {
		return trailer;
	}

	public StandardSecurityHandler getSecurity() {
		return security;
	}

	public SignatureDictionary getXrefTable() {
		return xrefTable;
	}

}
