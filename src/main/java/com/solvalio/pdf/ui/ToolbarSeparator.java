package com.solvalio.pdf.ui;

import java.awt.Dimension;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.solvalio.pdf.io.PlatformUtils;

/**
 * Separator between groups of buttons in a panel toolbar: VERTICAL in a horizontal toolbar,
 * HORIZONTAL in a vertical one.
 */
@SuppressWarnings("serial")
public class ToolbarSeparator extends JSeparator {
	public static final int VERTICAL = SwingConstants.VERTICAL;
	public static final int HORIZONTAL = SwingConstants.HORIZONTAL;

	public ToolbarSeparator(int orientation) {
		super(orientation);
		double scale = PlatformUtils.getUiScale();
		int thickness = (int) (8 * scale);
		int length = (int) (16 * scale);
		// Any orientation other than VERTICAL gets the horizontal shape. At scale 2 a vertical
		// separator is 16 wide and 32 tall, and a horizontal one is 32 wide and 16 tall.
		Dimension d = orientation == VERTICAL ? new Dimension(thickness, length) : new Dimension(length, thickness);
		// All three sizes match, so the separator keeps this size in any layout.
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
	}
}
