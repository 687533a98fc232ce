/*
 * Lazily creates and hands out the one shared descriptor for Courier-BoldOblique, and getInstance
 * is the only way to obtain it.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Courier-BoldOblique.
 */
public class CourierBoldObliqueProfile extends AfmProfile {

	private static CourierBoldObliqueProfile instance;

	private CourierBoldObliqueProfile() {
		super("Courier-BoldOblique", "Courier", true, false, false);
	}

	/**
	 * Synchronized, so two threads making the first call cannot both see null and build separate
	 * instances.
	 */
	public static synchronized CourierBoldObliqueProfile getInstance() {
		if (instance == null) {
			instance = new CourierBoldObliqueProfile();
		}
		return instance;
	}
}
