/*
 * Creates the Times-BoldItalic descriptor on first request and shares it for the rest of the run.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Times-BoldItalic.
 */
public class TimesBoldItalicProfile extends AfmProfile {

	private static TimesBoldItalicProfile instance;

	private TimesBoldItalicProfile() {
		// Every Times face passes false, true, false, which sets them apart from the Courier and
		// Helvetica faces.
		super("Times-BoldItalic", "Times", false, true, false);
	}

	public static synchronized TimesBoldItalicProfile getInstance() {
		if (instance == null) {
			instance = new TimesBoldItalicProfile();
		}
		return instance;
	}
}
