package com.solvalio.pdf.ui;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * An empty gap of fixed size between the buttons of a tool bar (scaled by the UI scale).
 */
@SuppressWarnings("serial")
public class Spacer extends JComponent {

	/**
	 * @param size the gap in unscaled pixels, used for both width and height so it works in
	 *             horizontal and vertical tool bars
	 */
	public Spacer(int size) {
		int s = ThemeSettings.scale(size);
		Dimension d = new Dimension(s, s);
		setPreferredSize(d);
		setMinimumSize(d);
		// Minimum, preferred and maximum sizes are equal, so tool bar layouts neither stretch nor
		// shrink the gap.
		setMaximumSize(d);
		setOpaque(false);
	}
}
