package com.solvalio.pdf.ui;

import java.awt.Dimension;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.solvalio.pdf.io.PlatformUtils;

/**
 * Vertical separator between groups of toolbar buttons.
 */
@SuppressWarnings("serial")
public class ToolSeparator extends JSeparator {
	/** Separator as tall as the viewer's toolbar buttons, with room on both sides. */
	public static final int DEFAULT_STYLE = 0;
	/** Narrow separator for the compact annotation toolbars. */
	public static final int STYLE = 1;

	public ToolSeparator(int style) {
		super(SwingConstants.VERTICAL);
		double scale = PlatformUtils.getUiScale();
		// STYLE gives 6 x 20 and any other value gives 10 x 28, both times the UI scale and
		// truncated by the cast. At scale 1.5 the narrow one is 9 x 30.
		Dimension d = style == STYLE ? new Dimension((int) (6 * scale), (int) (20 * scale)) : new Dimension((int) (10 * scale), (int) (28 * scale));
		// Preferred, maximum and minimum are all the same, so a layout can neither stretch nor
		// squeeze the separator.
		setPreferredSize(d);
		setMaximumSize(d);
		setMinimumSize(d);
	}

	public ToolSeparator() {
		this(DEFAULT_STYLE);
	}
}
