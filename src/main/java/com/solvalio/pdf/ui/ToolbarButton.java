package com.solvalio.pdf.ui;

import java.awt.Dimension;

import javax.swing.SwingConstants;

/**
 * An icon button of a tool bar that can show a caption under its icon; without a caption (null) it
 * shows the icon only.
 */
public class ToolbarButton extends IconButton {
	private static final long serialVersionUID = 1L;

	public ToolbarButton(Dimension buttonSize) {
		super(buttonSize);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
	}

	/**
	 * Sets the caption shown under the icon; null removes it.
	 */
	public void setCaption(String caption) {
		setText(caption);
	}

	/**
	 * @return the caption shown under the icon, or null
	 */
	public String getCaption() {
		String text = getText();
		// An empty text counts as no caption. After setCaption("") this returns null, just as it
		// does after setCaption(null).
		return text == null || text.length() == 0 ? null : text;
	}
}
