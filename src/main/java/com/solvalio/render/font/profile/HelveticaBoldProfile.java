/*
 * Keeps one Helvetica-Bold descriptor, made on the first getInstance call and reused afterwards.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Helvetica-Bold.
 */
public class HelveticaBoldProfile extends AfmProfile {

	private static HelveticaBoldProfile instance;

	private HelveticaBoldProfile() {
		super("Helvetica-Bold", "Helvetica", false, false, false);
	}

	/**
	 * The method is synchronized, so concurrent first calls still yield only one object.
	 */
	public static synchronized HelveticaBoldProfile getInstance() {
		if (instance == null) {
			instance = new HelveticaBoldProfile();
		}
		return instance;
	}
}
