/*
 * Provides a text field for a DPI number whose document refuses any insert that is not all digits
 * or would exceed the length limit. Its input verifier rejects numbers outside the range, restores
 * the last accepted value and shows the message in an error dialog. The verifier remembers each
 * accepted value, and the whole text is selected on focus so that typing replaces it.
 */
package pdf.optimize;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class DpiField extends JTextField {
	public DpiField(int defaultDpi, int min, int max, int length, String rangeMessage) {
		super(length);
		configure(defaultDpi, min, max, length, rangeMessage);
	}
	
	
	private void configure(int defaultDpi, int min, int max, int length, String rangeMessage) {
		// Installed before setText, since installing a document afterwards would replace the one
		// holding the default text.
		setDocument(new DigitDocument(length));
		setInputVerifier(new RangeVerifier(defaultDpi, min, max, rangeMessage));
		setText(defaultDpi + "");
		
		addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {}
			
			@Override
			public void focusGained(FocusEvent e) {
				DpiField.this.selectAll();
			}
		});
	}
	
	/**
	 * Runs the verifier directly, so an out-of-range value is also reset to the last valid one and
	 * the error dialog appears; empty text counts as valid.
	 */
	public boolean hasValidValue() {
		return getInputVerifier().verify(DpiField.this);
	}
	
	public class DigitDocument extends PlainDocument {
		static final String DIGITS = "0123456789";
		private int maxLength;
		
		public DigitDocument(int maxLength) {
			this.maxLength = maxLength;
		}
		
		@Override
		public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
			// Rejected text is dropped whole and silently: pasting 12a inserts nothing, and with a
			// limit of 4 and 300 already present, only one more digit fits.
			if (fitsLength(text) && hasOnlyDigits(text)) {
				super.insertString(offset, text, attr);
			}
		}
		
		private boolean fitsLength(String text) {			
			if (text != null) {
				if ((getLength() + text.length()) <= maxLength) {
					return true;
				} else {
					return false;
				}
			}
			
			return true;
		}
		
		private boolean hasOnlyDigits(String text) {
			if (text != null) {
				//Check the string of valid digits.
				char[] chars = text.toCharArray();
				
				for (int i = 0; i < chars.length; i++) {
					if (DIGITS.indexOf(chars[i]) == -1) {
						return false;
					}
				}
			}
			
			return true;
		}
	}
	
	public class RangeVerifier extends InputVerifier {
		private int lastValid;
		private int min, max;
		private String message;
		
		public RangeVerifier(int defaultValue, int min, int max, String message) {
			lastValid = defaultValue;
			this.min = min;
			this.max = max;
			this.message = message;
		}
		
		public boolean verify(JComponent input) {
			if (input instanceof JTextComponent) {
				String t = ((JTextComponent) input).getText();
				
				if (t != null && t.trim().length() != 0) {
					// For a DpiField the text is digits only and limited in length, so with length
					// 4 the largest value is 9999 and parsing succeeds.
					int i = Integer.parseInt(t);
					boolean valid = (i >= min && i <= max);
					
					if (!valid) {
						((JTextComponent) input).setText(lastValid + "");
						
						// The dialog is deferred with invokeLater so it opens after verification
						// returns instead of during focus handling.
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {
								JOptionPane.showMessageDialog(null, message, null, JOptionPane.ERROR_MESSAGE);
							}
						});
						
						return false;
					} else {
						lastValid = i;
					}
				}
			}
			
			return true;
		}
		
	}
}
