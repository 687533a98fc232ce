/*
 * Gives access to a document's ComplianceCheck model through one accessor.
 */
package com.solvalio.db.document;

import com.solvalio.db.compliance.ComplianceCheck;

public interface DocumentProvider {

	ComplianceCheck getModel();

}
