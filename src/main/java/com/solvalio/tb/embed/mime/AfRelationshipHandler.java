/*
 * Action taken for a file spec whose dictionary has no AFRelationship entry.
 */
package com.solvalio.tb.embed.mime;

public interface AfRelationshipHandler {
	
	public void apply(FilespecContext context);
	
}
