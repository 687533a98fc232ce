package com.solvalio.pdf.swing;

import java.awt.Dimension;

import javax.swing.JButton;

/**
 * A button of a fixed size: setButtonSize makes the given size its minimum, preferred and
 * maximum size, so layouts neither stretch nor shrink it.
 */
public class BaseButton extends JButton {
	private static final long serialVersionUID = 1L;

	public BaseButton() {
		super();
	}

	/** Sets the minimum, preferred and maximum size of the button to the given size. */
	public void setButtonSize(Dimension size) {
		// All three are set because layouts such as BoxLayout also use the minimum and maximum
		// size.
		setMinimumSize(size);
		setPreferredSize(size);
		setMaximumSize(size);
	}
}
