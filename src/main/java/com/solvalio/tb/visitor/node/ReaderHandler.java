/*
 * Callback that receives an ObjectWalker and may throw PDFException.
 */
package com.solvalio.tb.visitor.node;

import com.solvalio.pdf.PDFException;
import com.solvalio.tb.g.visit.ObjectWalker;

public interface ReaderHandler {

    public void visit(ObjectWalker walker) throws PDFException;
}
