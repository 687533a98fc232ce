/*
 * Declares two operations: opening a document from a DocumentSource and closing a document.
 */
package com.solvalio.pdf;

import com.solvalio.pdf.source.DocumentSource;

public interface IWindowHandler {
	
	void openDoc( DocumentSource docSource ) throws PDFException;

	void closeDoc( boolean bConfirm );
}
