package com.solvalio.bookmarks.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class describes a text document that only accepts digits.
 *  The class restricts the length of the entered values.
 */
public class DigitDocument extends PlainDocument {
	/**
	 * The digits to be permitted in the document.
	 */
	final static String DIGITS = "0123456789"; //$NON-NLS-1$
	
	/**
	 * The length permitted for the document.
	 */
	private int maxLength;
	
	/**
	 * Create a digit-only document with the given maximum length.
	 * 
	 * @param length  The maximum length of the document.
	 */
	public DigitDocument(int length) {
		maxLength = length;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.text.AbstractDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
	 */
	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		// The whole string is rejected, not trimmed, when it would overflow maxLength or holds any
		// non-digit, so a paste is all-or-nothing.
		if ( isWithinLength(str) && isAllDigits(str))
			super.insertString(offset, str, attr);
	}
	
	/**
	 * Check whether inserting the given string will violate the permitted length of the document.
	 * 
	 * @param str  The string to check for length violations.
	 * @return  If the string can be inserted without violating the length restriction.
	 */
	private boolean isWithinLength(String str) {
		if ( str != null ) {
			// Example: with maxLength 3 and "12" already present, inserting "3" passes (2+1=3) but
			// "34" is dropped (2+2=4).
			if (getLength() + str.length() <= maxLength )
				return true;
			else 
				return false;
		} else {
			// A null string is let through here; the rejection, if any, is left to the other
			// check.
			return true;
		}
	}
	
	/**
	 * Check whether the given string contains only digits.
	 * 
	 * @param str  The string to check. 
	 * @return  Whether the string contains only digits.
	 */
	private boolean isAllDigits(String str) {
		if ( str != null ) {
			char [] chars = str.toCharArray();
			for ( int i = 0; i < chars.length; ++i ) {
				// Only ASCII 0-9 pass; signs, spaces and other Unicode digits are refused.
				if ( DIGITS.indexOf(chars[i]) == -1 )
					return false;
			}
			return true;
		} else {
			return true;
		}
	}
}
