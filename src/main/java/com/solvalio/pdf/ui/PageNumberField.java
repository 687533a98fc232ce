package com.solvalio.pdf.ui;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

/**
 * Text field for a page number: accepts whole numbers from 1 up, and commits a valid entry when
 * Enter is pressed or focus leaves the field.
 */
@SuppressWarnings("serial")
public class PageNumberField extends JFormattedTextField {

	public PageNumberField() {
		super(createFormatter());
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
		setColumns(4);
	}

	private static NumberFormatter createFormatter() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		// Without grouping, page 1234 shows as "1234" and not "1,234".
		format.setGroupingUsed(false);
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Integer.class);
		formatter.setMinimum(Integer.valueOf(1));
		// Any text may be typed, and COMMIT_OR_REVERT restores the last valid value on focus loss,
		// so 0 or "abc" reverts.
		formatter.setAllowsInvalid(true);
		// The value commits on Enter or focus loss, not on each keystroke.
		formatter.setCommitsOnValidEdit(false);
		return formatter;
	}
}
