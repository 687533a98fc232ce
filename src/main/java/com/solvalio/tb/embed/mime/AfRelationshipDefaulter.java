/*
 * Repairs a file spec that lacks AFRelationship by writing the name Unspecified into its
 * dictionary.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.pdf.objects.PdfName;

public class AfRelationshipDefaulter implements AfRelationshipHandler {

	@Override
	public void apply(FilespecContext context) {
		context.getDictionary().putEntry("AFRelationship", new PdfName("Unspecified"));
	}

}
