package com.solvalio.pdf.font3;

/**
 * A labelled state with a priority level and a set of flags.
 */
public class AppearanceState {
	
	/** Lowest priority level. */
	public static int LEVEL_OFF = 0;
	
	/** Low priority level. */
	public static int LEVEL_LOW = 10;
	
	/** Medium priority level. */
	public static int LEVEL_MEDIUM = 20;
	
	/** High priority level. */
	public static int LEVEL_HIGH = 30;
	
	/** Highest priority level. */
	public static int LEVEL_MAX = 40;
	
	/**
	 * The level is not limited to the LEVEL_ constants, so any int is accepted. The LEVEL_ fields
	 * are public and not final, so code elsewhere can change them.
	 */
	private int level;
	private String label;
	private boolean active;
	private boolean visible;
	private boolean locked;
	/**
	 * Unlike the other flags, enabled starts true, and the constructors do not touch it.
	 */
	private boolean enabled = true;
	
	/**
	 * Create a new LEVEL_MEDIUM state which is off by default.
	 * @see AppearanceState#LEVEL_MEDIUM
	 */
	public AppearanceState() {
		this(null);
	}
	
	
	/**
	 * Create a new LEVEL_MEDIUM state with the given label which is off by default.
	 * @see AppearanceState#LEVEL_MEDIUM
	 */
	public AppearanceState(String label) {
		this.label = label;
		// The level is read when the constructor runs, so a state gets whatever value LEVEL_MEDIUM
		// holds at that moment.
		level = LEVEL_MEDIUM;
		active = false;
		visible = false;
		locked = false;
	}
	
	/**
	 * Set the priority level of this state.
	 * @param level the priority level
	 * @see AppearanceState#LEVEL_LOW
	 * @see AppearanceState#LEVEL_MEDIUM
	 * @see AppearanceState#LEVEL_HIGH
	 * @see AppearanceState#LEVEL_MAX
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	
	/**
	 * Get the priority level of this state.
	 * @see AppearanceState#LEVEL_LOW
	 * @see AppearanceState#LEVEL_MEDIUM
	 * @see AppearanceState#LEVEL_HIGH
	 * @see AppearanceState#LEVEL_MAX
	 */
	public int getLevel() {
		return level;
	}
	
	
	/**
	 * Set the name of the label associated with the state.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	
	/**
	 * Get the name of the label associated with the state.
	 */
	public String getLabel() {
		return label;
	}
	
	
	/**
	 * Set whether the state is turned on.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	
	/**
	 * Determine if the state is active.
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Set whether the state is visible.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}	
	
	
	/**
	 * Determine if the state is visible.
	 */
	public boolean isVisible() {
		return visible;
	}
	
	
	/**
	 * Set whether the state is locked.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	
	/**
	 * Determine if the state is locked.
	 */
	public boolean isLocked() {
		return locked;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public boolean isEnabled() {
		return enabled;
	}
}
