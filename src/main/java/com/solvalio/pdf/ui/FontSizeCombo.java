/*
 * An editable combo box of font sizes whose text editor accepts only numeric input and which
 * restores an earlier size when focus leaves with a size outside 1 to 999. The document filter
 * records the current size, if it is in range, before each accepted edit. The focus listener rolls
 * back to that recorded size, and getValidSize returns either the current size or that same
 * fallback.
 */
package com.solvalio.pdf.ui;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class FontSizeCombo extends JComboBox {
	/**
	 * Null until an edit sees a size in range, so getValidSize and the focus rollback can yield
	 * null before then.
	 */
	private Integer lastValidSize;
	
	public FontSizeCombo() {
		super();
		populateSizes();
		
		//Temporarily add a three-digit item so the measured size fits such values
		addItem(100);

		// Measured while the 100 item is present and before the combo becomes editable.
		Dimension pref = super.getPreferredSize();
		setEditable(true);

		//Fix the combo's size to the measured size
		setMinimumSize(pref);
		setPreferredSize(pref);
		setMaximumSize(pref);
		
		//Remove the 100 item from the list
		removeItem(100);
		
		JTextField editor = (JTextField)getEditor().getEditorComponent();
		AbstractDocument aDoc = (AbstractDocument) editor.getDocument();
		aDoc.setDocumentFilter(new DocumentFilter() {
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				// Each edit first records the valid size in effect before it, so focusLost can roll
				// back to that value.
				rememberSize();
				super.remove(fb, offset, length);
			}

			public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
				// Text that Integer.parseInt rejects, such as a letter, is dropped without
				// changing the document.
				if (isNumeric(string)) {
					rememberSize();
					super.insertString(fb, offset, string, attr);
				}
			}

			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				if (isNumeric(text)) {
					rememberSize();
					super.replace(fb, offset, length, text, attrs);
				}
			}
			
			private void rememberSize() {
				Integer size = getSelectedSize();
				// getSelectedSize returns 0 for a non-Integer item, so such a state is never
				// recorded.
				if (size >= 1 && size <= 999)
					lastValidSize = size;
			}

			private boolean isNumeric(String string) {
				try {
					Integer.parseInt(string);
					return true;
				}
				catch (NumberFormatException nfe) {
				}
				return false;
			}
		});
		
		editor.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// For example, a selected 0 or a non-Integer item falls back to lastValidSize.
				if (getSelectedSize() < 1 || getSelectedSize() > 999) {
					setSelectedItem(lastValidSize);
				}
			}

			public void focusGained(FocusEvent e) {
			}
		});
	}

	private void populateSizes() {
		addItem(8);
		addItem(10);
		addItem(12);
		addItem(14);
		addItem(18);
		addItem(24);
		addItem(36);
		addItem(48);
		addItem(72);
		setSelectedItem(null);
	}

	public void setSelectedSize(Integer size) {
		setSelectedItem(size);
	}

	private Integer getSelectedSize() {
		if (getSelectedItem() instanceof Integer)
			return (Integer) getSelectedItem();
		
		return 0;
	}

	public Integer getValidSize() {
		if (getSelectedSize() < 1 || getSelectedSize() > 999) {
			return lastValidSize;
		}
		
		return getSelectedSize();
	}
}
