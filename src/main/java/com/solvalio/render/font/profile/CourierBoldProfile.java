/*
 * Keeps a single Courier-Bold descriptor that is created on the first getInstance call and
 * returned by every later call.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Courier-Bold.
 */
public class CourierBoldProfile extends AfmProfile {

	private static CourierBoldProfile instance;

	private CourierBoldProfile() {
		// Courier faces all pass true, false, false as the three flags.
		super("Courier-Bold", "Courier", true, false, false);
	}

	public static synchronized CourierBoldProfile getInstance() {
		if (instance == null) {
			instance = new CourierBoldProfile();
		}
		return instance;
	}
}
