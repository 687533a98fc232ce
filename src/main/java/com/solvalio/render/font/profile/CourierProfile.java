/*
 * Holds one Courier descriptor, built on demand and shared by every caller of getInstance.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Courier.
 */
public class CourierProfile extends AfmProfile {

	private static CourierProfile instance;

	private CourierProfile() {
		// The PostScript name and the family name are the same here, unlike the styled Courier
		// faces.
		super("Courier", "Courier", true, false, false);
	}

	public static synchronized CourierProfile getInstance() {
		if (instance == null) {
			instance = new CourierProfile();
		}
		return instance;
	}
}
