package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A flat button that shows an icon, for tool bars and panel headers. With a button size it keeps
 * that size; without one (null) it takes the size of its icon.
 */
public class IconButton extends JButton {
	private static final long serialVersionUID = 1L;

	private Dimension buttonSize;

	public IconButton(Dimension buttonSize) {
		// No margin, so the icon fills the button.
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);
		setRolloverEnabled(true);
		// without a size the button takes its icon's; subclasses (ComboIconButton) set theirs once
		// their own fields are made
		if (buttonSize != null)
			setButtonSize(buttonSize);
	}

	/**
	 * Fixes the size of the button (preferred, minimum and maximum size); null lets the button take
	 * the size of its icon again.
	 */
	public void setButtonSize(Dimension buttonSize) {
		this.buttonSize = buttonSize;
		// Null sizes make Swing compute them from the icon again; revalidate makes the parent lay
		// out with the new size.
		setPreferredSize(buttonSize);
		setMinimumSize(buttonSize);
		setMaximumSize(buttonSize);
		revalidate();
	}

	/**
	 * @return the fixed size of the button, or null when it takes the size of its icon
	 */
	public Dimension getButtonSize() {
		return buttonSize;
	}
}
