package com.solvalio.q.colorprofile;

import com.solvalio.q.colorprofile.preview.ProfileRegistry;

import java.awt.Color;

/**
 * Contains all of the settings that are selectable in the output preview
 * dialog
 * 
 */
public class SimulationSettings {
	/**
	 * Resolved from the registry's static initializer, which reads the description of the XYZ
	 * profile, so loading this class also loads every profile in the registry.
	 */
	public static final String DEFAULT_PROFILE_NAME = ProfileRegistry.defaultProfileName;
	public static final boolean DEFAULT_SIMULATE_OVERPRINT = false;
	public static final boolean DEFAULT_SET_BACKGROUND = false;
	/**
	 * A light yellow (255, 255, 224), used only when setBackground is turned on.
	 */
	public static final Color DEFAULT_BACKGROUND_COLOR = new Color(255, 255, 224);

	/**
	 * Starts as the registry's default name; the controller stores null here when no preview has
	 * been applied successfully.
	 */
	private String profileName = DEFAULT_PROFILE_NAME;

	private boolean simulateOverprint = DEFAULT_SIMULATE_OVERPRINT;

	private boolean setBackground = DEFAULT_SET_BACKGROUND;
	private Color backgroundColor = DEFAULT_BACKGROUND_COLOR;

	/**
	 * All fields start at the DEFAULT_ constants, so a new instance can stand in for "no settings
	 * yet".
	 */
	public SimulationSettings() {
	}

	/**
	 * @return the profileName
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * @param profileName
	 *            the profileName to set
	 */
	public void setProfileName(String profileName) {
		// No check is made that the name exists in the registry; a lookup of an unknown name gives
		// null.
		this.profileName = profileName;
	}

	/**
	 * @return the simulateOverprint
	 */
	public boolean isSimulateOverprint() {
		return simulateOverprint;
	}

	/**
	 * @param simulateOverprint
	 *            the simulateOverprint to set
	 */
	public void setSimulateOverprint(boolean simulateOverprint) {
		this.simulateOverprint = simulateOverprint;
	}

	/**
	 * @return the setBackground
	 */
	public boolean isSetBackground() {
		return setBackground;
	}

	/**
	 * @param setBackground
	 *            the setBackground to set
	 */
	public void setSetBackground(boolean setBackground) {
		this.setBackground = setBackground;
	}

	/**
	 * @return the backgroundColor
	 */
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @param backgroundColor
	 *            the backgroundColor to set
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

}
