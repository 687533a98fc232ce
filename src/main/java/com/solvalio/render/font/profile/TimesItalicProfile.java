/*
 * Supplies the single Times-Italic descriptor, built the first time it is asked for.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Times-Italic.
 */
public class TimesItalicProfile extends AfmProfile {

	private static TimesItalicProfile instance;

	private TimesItalicProfile() {
		// The family is "Times", while the PostScript name carries the Italic style.
		super("Times-Italic", "Times", false, true, false);
	}

	public static synchronized TimesItalicProfile getInstance() {
		if (instance == null) {
			instance = new TimesItalicProfile();
		}
		return instance;
	}
}
