package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.ButtonAppearance;

/**
 * A radio button widget: its appearance shows its own on-state only while the group's value
 * equals that state.
 */
public interface RadioButtonSupport extends ButtonAppearance {
	/**
	 * Sets the appearance state from the group's current value.
	 */
	void updateState();
}
