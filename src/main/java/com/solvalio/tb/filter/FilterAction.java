/*
 * A step that acts on a FontContext; FilterPipeline runs these in order.
 */
package com.solvalio.tb.filter;

import com.solvalio.pdf.PDFException;

public interface FilterAction {

    void process(FontContext nodeFilter) throws PDFException;
}
