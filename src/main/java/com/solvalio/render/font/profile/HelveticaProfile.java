/*
 * Holds the one Helvetica descriptor, created on first use and returned unchanged afterwards.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Helvetica.
 */
public class HelveticaProfile extends AfmProfile {

	private static HelveticaProfile instance;

	private HelveticaProfile() {
		// The name and family are identical for the upright face.
		super("Helvetica", "Helvetica", false, false, false);
	}

	public static synchronized HelveticaProfile getInstance() {
		if (instance == null) {
			instance = new HelveticaProfile();
		}
		return instance;
	}
}
