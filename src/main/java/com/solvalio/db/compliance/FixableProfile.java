package com.solvalio.db.compliance;

/**
 * Marks profiles that convert documents rather than only verify them.
 */
public interface FixableProfile extends ProfileTag {
	/**
	 * Returns the display name of the standard.
	 */
	public String getStandardName();
}
