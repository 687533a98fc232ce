package com.solvalio.pdf.io2;

import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DocumentSource;

import java.io.IOException;

/**
 * A parser used to open a damaged document again: it reads the document the same
 * way, but a rebuilt index is not reported as a fallback (see isManuallyIndexed).
 */
public class RecoveryDocumentParser extends DocumentParser {
	/**
	 * Nothing is overridden, so parsing works as in DocumentParser; only the runtime type differs.
	 */
	public RecoveryDocumentParser(DocumentSource documentSource, IPassword password) throws PDFException, IOException {
		super(documentSource, password);
	}
}
