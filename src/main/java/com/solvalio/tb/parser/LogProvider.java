package com.solvalio.tb.parser;

import com.solvalio.db.compliance.ComplianceLog;

/**
 * Exposes a logger instance.
 */
public interface LogProvider {
	/**
	 * Returns the log that compliance findings are written to.
	 */
	public ComplianceLog getLog();
}
