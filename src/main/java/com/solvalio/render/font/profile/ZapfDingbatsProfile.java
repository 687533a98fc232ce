/*
 * Lazily creates and shares the single ZapfDingbats descriptor behind a private constructor.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font ZapfDingbats.
 */
public class ZapfDingbatsProfile extends AfmProfile {

	private static ZapfDingbatsProfile instance;

	private ZapfDingbatsProfile() {
		// As with Symbol, the third flag is set and the name doubles as the family.
		super("ZapfDingbats", "ZapfDingbats", false, false, true);
	}

	public static synchronized ZapfDingbatsProfile getInstance() {
		if (instance == null) {
			instance = new ZapfDingbatsProfile();
		}
		return instance;
	}
}
