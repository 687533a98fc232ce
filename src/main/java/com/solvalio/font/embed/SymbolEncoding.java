package com.solvalio.font.embed;

/**
 * Maps each byte code to the private-use range starting at U+F000.
 */
public class SymbolEncoding extends CharEncoding {
	/**
	 * Entry i holds 0xF000 + i, so code 0x41 maps to U+F041.
	 */
	static private char[] symbolTable = new char[256];
	static {		
		for (int i = 0; i < 256; i++) {
			symbolTable[i] = (char) (0xF000 + i);
		}
	}
	
	public SymbolEncoding() {
		super(symbolTable, null, "WindowsSymbol");
	}
}
