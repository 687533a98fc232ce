package com.solvalio.pdf.ui;

import javax.swing.JComboBox;

/**
 * Editable combo of font sizes. Its first entry stands for an automatic size (the text is fitted
 * to its box); the others are the usual point sizes, and any other size may be typed.
 */
@SuppressWarnings("serial")
public class FontSizeComboBox extends JComboBox<Object> {
	private static final int[] SIZES = { 8, 10, 12, 14, 18, 24, 36, 48, 72 };

	/**
	 * @param autoLabel the label of the automatic size entry, selected at first
	 */
	public FontSizeComboBox(String autoLabel) {
		// Items are a String followed by Integers, and a typed size may come back as a String, so
		// callers must handle both.
		addItem(autoLabel);
		for (int size : SIZES) {
			addItem(Integer.valueOf(size));
		}
		setEditable(true);
		setSelectedIndex(0);
	}
}
