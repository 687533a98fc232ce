package com.solvalio.pdf.ui;

/**
 * An icon button of a tool bar that takes the size of its icon.
 */
public class ToolButton extends IconButton {
	private static final long serialVersionUID = 1L;

	public ToolButton() {
		// Passes no button size, unlike ToolbarButton, which is given one.
		super(null);
	}
}
