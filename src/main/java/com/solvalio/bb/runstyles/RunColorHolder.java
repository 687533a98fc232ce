/*
 * Pairs a run color with an enabled flag; both are set only in the constructor and only read
 * afterwards.
 */
package com.solvalio.bb.runstyles;

import java.awt.Color;

public class RunColorHolder {

	private Color color;
	private boolean enabled;

	public RunColorHolder(Color color, boolean enabled) {
		this.color = color;
		this.enabled = enabled;
	}

	public Color getColor() {
		return color;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
