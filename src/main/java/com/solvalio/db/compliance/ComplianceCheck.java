/*
 * Contract for one compliance check: run it on a document, and report its title and conformance
 * level.
 */
package com.solvalio.db.compliance;

import com.solvalio.db.document.DocumentProvider;

public interface ComplianceCheck {

	boolean check(DocumentProvider document);
	
	String getTitle();

	String getConformanceLevel();
	
}
