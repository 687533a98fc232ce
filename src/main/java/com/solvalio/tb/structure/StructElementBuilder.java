/*
 * Callback that turns a structure dictionary into a StructNode.
 */
package com.solvalio.tb.structure;

import com.solvalio.pdf.objects.PdfDictionary;

public interface StructElementBuilder {
	public StructNode build(PdfDictionary dict);
}
