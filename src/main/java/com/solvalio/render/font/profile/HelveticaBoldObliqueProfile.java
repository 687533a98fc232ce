/*
 * Lazily creates the single Helvetica-BoldOblique descriptor and returns that same object on every
 * request.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Helvetica-BoldOblique.
 */
public class HelveticaBoldObliqueProfile extends AfmProfile {

	private static HelveticaBoldObliqueProfile instance;

	private HelveticaBoldObliqueProfile() {
		// Helvetica faces pass false for all three flags, so only the two names tell the styles
		// apart.
		super("Helvetica-BoldOblique", "Helvetica", false, false, false);
	}

	public static synchronized HelveticaBoldObliqueProfile getInstance() {
		if (instance == null) {
			instance = new HelveticaBoldObliqueProfile();
		}
		return instance;
	}
}
