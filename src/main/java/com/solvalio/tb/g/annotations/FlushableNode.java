/*
 * Element that writes its pending changes back into the document when flush is called.
 */
package com.solvalio.tb.g.annotations;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.content.Element2;

public interface FlushableNode extends Element2 {
	void flush() throws PDFException;
}
