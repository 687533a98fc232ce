package com.solvalio.pdf;

/**
 * The passwords to try when opening an encrypted document.
 */
public interface IPassword {
	/** The passwords, tried in turn; may be null. */
	public String[] getPasswords();
}
