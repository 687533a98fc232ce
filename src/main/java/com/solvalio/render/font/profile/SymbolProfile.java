/*
 * Lazily builds and shares the single Symbol descriptor, which is reachable only through
 * getInstance.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Symbol.
 */
public class SymbolProfile extends AfmProfile {

	private static SymbolProfile instance;

	private SymbolProfile() {
		// Symbol and ZapfDingbats are the only profiles here that set the third flag.
		super("Symbol", "Symbol", false, false, true);
	}

	public static synchronized SymbolProfile getInstance() {
		if (instance == null) {
			instance = new SymbolProfile();
		}
		return instance;
	}
}
