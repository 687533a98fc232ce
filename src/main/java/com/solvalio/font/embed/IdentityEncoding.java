/*
 * Maps each byte code from 0 to 255 to the char of equal value, under the name identity.
 */
package com.solvalio.font.embed;

public class IdentityEncoding extends CharEncoding {
	static char[] identityTable = new char[256];
	static {
		for (int i = identityTable.length; i-- > 0;) {
			identityTable[i] = (char)i;
		}
	}

	public IdentityEncoding() {
		super(identityTable, null, "identity");
	}
}
