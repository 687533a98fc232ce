package com.solvalio.tb.parser;

import com.solvalio.db.compliance.Profile;

/**
 * Exposes a logger instance.
 */
public interface LogProvider {
	/**
	 * Returns the log that compliance findings are written to.
	 */
	public Profile getLog();
}
