package com.solvalio.font.embed;

/**
 * Encoding of a symbolic font that uses its own built-in encoding: each byte code stands for
 * itself.
 */
public class SymbolicEncoding extends CharEncoding {
	private static final char[] identityTable = new char[256];
	static {
		for (int i = 0; i < 256; i++) {
			identityTable[i] = (char) i;
		}
	}

	public SymbolicEncoding() {
		// Each instance is handed its own copy, so no two share one array.
		super(identityTable.clone(), null, "FontSpecific");
	}
}
