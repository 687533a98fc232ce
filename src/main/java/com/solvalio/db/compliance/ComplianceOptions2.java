/*
 * Holds two boolean settings with getters and setters: enabled starts false, and strict starts
 * true until it is set otherwise.
 */
package com.solvalio.db.compliance;

public class ComplianceOptions2 {

	private boolean enabled;
	private boolean strict = true;

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getStrict() {
		return this.strict;
	}

	public void setStrict(boolean strict) {
		this.strict = strict;
	}

}
