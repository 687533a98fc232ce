package com.solvalio.security.keys;

import java.util.Date;

/**
 * A digital ID of a key store that can sign: its alias in the key store, the subject and issuer of
 * its certificate and the date the certificate expires.
 */
public class SignerInfo {
	public final String alias;
	public final String name;
	public final String issuer;
	public final Date expires;

	public SignerInfo(String alias, String name, String issuer, Date expires) {
		this.alias = alias;
		this.name = name;
		this.issuer = issuer;
		this.expires = expires;
	}

	@Override
	public String toString() {
		// The text shown where signers are listed: the alias, then the subject name in
		// parentheses.
		return alias + " (" + name + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
