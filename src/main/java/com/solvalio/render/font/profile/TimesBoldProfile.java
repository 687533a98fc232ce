/*
 * Keeps one lazily made Times-Bold descriptor and returns that same object on every call.
 */
package com.solvalio.render.font.profile;

/**
 * Font descriptor of the standard font Times-Bold.
 */
public class TimesBoldProfile extends AfmProfile {

	private static TimesBoldProfile instance;

	private TimesBoldProfile() {
		super("Times-Bold", "Times", false, true, false);
	}

	/**
	 * The lock makes the null check and the assignment one step, so no second instance appears.
	 */
	public static synchronized TimesBoldProfile getInstance() {
		if (instance == null) {
			instance = new TimesBoldProfile();
		}
		return instance;
	}
}
