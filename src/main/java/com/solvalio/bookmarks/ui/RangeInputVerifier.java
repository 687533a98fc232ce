/*
 * Input verifier that accepts integers in an inclusive range. It remembers the last accepted value
 * and restores it when the text is out of range or not a number, then shows an error message
 * later.
 */
package com.solvalio.bookmarks.ui;

import com.solvalio.pdf.io.MessageDialog2;
import com.solvalio.pdf.io.StringUtil;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class RangeInputVerifier extends InputVerifier {
	private int min;
	private int max;
	private int lastValid;
	private String errorMessage;

	
	public RangeInputVerifier(int startingValue, int min, int max, String errorMessage) {
		lastValid = startingValue;
		this.min = min;
		this.max = max;
		this.errorMessage = errorMessage;
	}

	public boolean verify(JComponent input) {
		if (input instanceof JTextComponent) {
			String text = ((JTextComponent)input).getText();
			
			// Empty text counts as valid and does not update lastValid. Non-numeric text is
			// treated as invalid and restored to lastValid.
			if (!StringUtil.isEmpty((Object) text)) {
				int value = lastValid;
				boolean valid;
				try {
					value = Integer.parseInt(text);
					valid = value >= min && value <= max;
				} catch (NumberFormatException e) {
					valid = false;
				}
				
				// Example with min 1, max 100 and lastValid 10: text 150 is reset to 10 and false
				// is returned. The message is queued with invokeLater so it opens after
				// verification returns.
				if (!valid) {
					((JTextComponent)input).setText("" + lastValid);
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							MessageDialog2.showMessage(null, errorMessage);
						}
					});
				} else {
					lastValid = value;
				}
				
				return valid;
			}
		}
		
		// Components that are not text components always pass.
		return true;
	}
}
