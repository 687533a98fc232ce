package com.solvalio.pdf.annot.impl;

/**
 * An annotation view that can be checked: a checked view is selected for editing (its handles
 * show and clicks no longer run its actions), an unchecked one behaves normally.
 */
public interface ToggleAnnotation {
	/**
	 * True selects the view for editing; false restores normal click handling.
	 */
	void setChecked(boolean checked);
}
