/*
 * Supplies the single lazily built descriptor for Courier-Oblique and hides the constructor so no
 * other copy can exist.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Courier-Oblique.
 */
public class CourierObliqueProfile extends AfmProfile {

	private static CourierObliqueProfile instance;

	private CourierObliqueProfile() {
		super("Courier-Oblique", "Courier", true, false, false);
	}

	/**
	 * Checking and assigning under the class lock keeps the instance unique even when threads race
	 * on the first call.
	 */
	public static synchronized CourierObliqueProfile getInstance() {
		if (instance == null) {
			instance = new CourierObliqueProfile();
		}
		return instance;
	}
}
