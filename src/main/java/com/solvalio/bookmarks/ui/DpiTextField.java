/*
 * A text field for a dots-per-inch value. It limits typing through a DigitDocument built from the
 * column count, starts with the given value, selects all its text on focus gain, and checks the
 * value with a range verifier.
 */
package com.solvalio.bookmarks.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

public class DpiTextField extends JTextField{
	
	public DpiTextField(int value, int minDPI, int maxDPI, int cols, String range) {
		super(cols);
		
		init(value, minDPI, maxDPI, cols, range);
	}

	private void init(int value, int min, int max, int cols, String range) {
		setDocument(new DigitDocument(cols));
		setInputVerifier(new RangeInputVerifier(value, min, max, range));
		// setText runs after setDocument so that the starting value is written into the new
		// document rather than the one it replaces.
		setText(String.valueOf(value));
		addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
	}
	
	public boolean isInputValid () {
		// Calls the verifier directly, so the value can be checked without waiting for focus to
		// leave the field.
		InputVerifier verifier = getInputVerifier();
		return verifier.verify(DpiTextField.this);
		
	}
}
