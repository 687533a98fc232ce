/*
 * Reports that a file spec lacks AFRelationship without changing it, adding one result per spec.
 */
package com.solvalio.tb.embed.mime;

import com.solvalio.db.document.model.PageEntry;

public class MissingAfRelationshipHandler implements AfRelationshipHandler {

	@Override
	public void apply(FilespecContext context) {
		context.getDocument().getOptions().addResult(new PageEntry("Embedded Files", "AFRelationship entry missing", -1, true));
	}

}
