/*
 * Gives out a single shared Helvetica-Oblique descriptor, created lazily behind a private
 * constructor.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Helvetica-Oblique.
 */
public class HelveticaObliqueProfile extends AfmProfile {

	private static HelveticaObliqueProfile instance;

	private HelveticaObliqueProfile() {
		// The flags match the other Helvetica faces, and only the PostScript name carries the
		// oblique style.
		super("Helvetica-Oblique", "Helvetica", false, false, false);
	}

	public static synchronized HelveticaObliqueProfile getInstance() {
		if (instance == null) {
			instance = new HelveticaObliqueProfile();
		}
		return instance;
	}
}
