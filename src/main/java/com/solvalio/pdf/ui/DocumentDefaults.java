package com.solvalio.pdf.ui;

import java.awt.Dimension;

/**
 * Toolbar push button with the viewer's default button size: a rollover button that never takes
 * focus and shows its border only while the pointer is over it.
 */
@SuppressWarnings("serial")
public class DocumentDefaults extends HoverButton {
	/**
	 * The default size of the viewer's toolbar buttons.
	 */
	public static final Dimension BUTTON_STYLE = LARGE_SIZE;

	public DocumentDefaults(Dimension size) {
		super(size);
	}

	public DocumentDefaults() {
		// The same LARGE_SIZE as the no-argument HandleSize, so push and toggle buttons match.
		this(BUTTON_STYLE);
	}
}
