/*
 * Holds the one Times-Roman descriptor, which is created lazily and shared.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Times-Roman.
 */
public class TimesRomanProfile extends AfmProfile {

	private static TimesRomanProfile instance;

	private TimesRomanProfile() {
		// The upright Times face is named "Times-Roman" rather than "Times", although its family
		// stays "Times".
		super("Times-Roman", "Times", false, true, false);
	}

	public static synchronized TimesRomanProfile getInstance() {
		if (instance == null) {
			instance = new TimesRomanProfile();
		}
		return instance;
	}
}
