package com.solvalio.pdf.form.field;

import com.solvalio.pdf.io.StringUtil;

/**
 * The TextMaskFormatter takes a PDF text field mask and uses it to format
 * text inputs.
 *
 */
public class TextMaskFormatter {

	private String pattern;
	private String nullFallback = null;
	private String zeroFallback = null;
	private boolean textMode = false;
	
	/**
	 * The pattern must not be null. Fallbacks are extracted before stripping because stripping
	 * removes the null{ and zero{ markers. Each such marker needs a closing brace.
	 */
	public TextMaskFormatter(String pattern) {
		this.pattern = pattern;
		
		if( pattern.contains("null{")) { //$NON-NLS-1$
			int firstBracket = pattern.indexOf("null{") + 5; //$NON-NLS-1$
			nullFallback = pattern.substring(firstBracket, pattern.indexOf("}", firstBracket)); //$NON-NLS-1$
			this.pattern = this.pattern.replace("null{" + nullFallback + "}", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if( pattern.contains("zero{")) { //$NON-NLS-1$
			int firstBracket = pattern.indexOf("zero{") + 5; //$NON-NLS-1$
			zeroFallback = pattern.substring(firstBracket, pattern.indexOf("}", firstBracket)); //$NON-NLS-1$
			this.pattern = this.pattern.replace("zero{" + zeroFallback + "}", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if( pattern.contains("text{")) { //$NON-NLS-1$
			textMode = true;
		}
		
		// Everything before the first brace is dropped, so "num{zzz,zz9.99}" becomes
		// "{zzz,zz9.99}" and, after the removals below, "zzz,zz9.99".
		if( this.pattern.contains("{")) { //$NON-NLS-1$
			this.pattern = this.pattern.substring(this.pattern.indexOf('{'));
		}
		
		this.pattern = this.pattern.replace("text{", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.pattern = this.pattern.replaceAll("num", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.pattern = this.pattern.replaceAll("null", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.pattern = this.pattern.replaceAll("zero", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// This removes every (, {, |, } and ) character still left.
		this.pattern = this.pattern.replaceAll("[({|})]", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String format(String value){
		String maskToUse = pattern;
		
		if (nullFallback != null){
			if (value == null){
				maskToUse = nullFallback;
				return maskToUse;
			}
		}
		
		// A null value with a null fallback returns that fallback before the zero check runs.
		if (zeroFallback != null){
			if (StringUtil.toDouble(value) == 0){
				maskToUse = zeroFallback;
			}
		}
		
		// An empty mask returns the input unchanged, including null.
		if( StringUtil.isEmpty((Object) maskToUse) ) {
			return value;
		}
		
		// Numeric masks are split into integer and decimal parts on the "." character
		// and each part is formatted with the applicable rules.
		
		if( textMode ) {
			return formatPatternMask( maskToUse, value );
		}
		
		StringBuffer strBuilder = new StringBuffer();
		// For example, mask "zzz,zz9.99" with value "1234.5" gives "1,234" plus "." plus "5",
		// which is "1,234.5".
		String maskInt = maskToUse.substring(0, maskToUse.contains(".") ? maskToUse.indexOf('.') : maskToUse.length()); //$NON-NLS-1$
		String valInt = value.substring(0, value.contains(".") ? value.indexOf('.') : value.length()); //$NON-NLS-1$
		
		strBuilder.append(formatNumeric(maskInt, valInt));
		
		// The decimal part is added only when both mask and value contain a dot, so value "12"
		// with that mask gives "12".
		if( maskToUse.contains(".") && value.contains(".")  ) { //$NON-NLS-1$ //$NON-NLS-2$
			strBuilder.append("."); //$NON-NLS-1$
			strBuilder.append(formatLiteralMask(maskToUse.substring(maskToUse.indexOf('.') + 1),
					value.substring(value.indexOf('.') + 1)));
		}
		return strBuilder.toString();
	}
	
	/**
	 * Digits are taken from the right so that value and mask align on their last digit. Non-digit
	 * value characters such as '-' are skipped. A '9' or 'z' with no digits left adds nothing,
	 * while 'Z' adds a space.
	 */
	private String formatNumeric(String mask, String value){
		StringBuffer strBuilder = new StringBuffer();
		int iVal = value.length() - 1;
		for( int i = mask.length() -1; i >= 0; i-- ) {
			// We are processing the mask from right to left so that the right-most digits
			// of the mask and value are aligned in the final string.
			switch( mask.charAt( i ) ) {
				case '9':
					// Takes the next digit of the value, if any
					for( ; iVal >= 0; iVal-- ) {
						if( Character.isDigit(value.charAt(iVal))) {
							strBuilder.insert(0, value.charAt(iVal--));
							break;
						}
					}
					break;
				case 'z':
					// This is an optional digit. If it's not present in the displayed string, it is elided
					if( iVal >= 0 ) {
						for( ; iVal >= 0; iVal-- ) {
							if( Character.isDigit(value.charAt(iVal))) {
								strBuilder.insert(0, value.charAt(iVal--));
								break;
							}
						}
					}
					break;
				case 'Z':
					// If the input is used up, insert a blank space
					if( iVal >= 0 ) {
						for( ; iVal >= 0; iVal-- ) {
							if( Character.isDigit(value.charAt(iVal))) {
								strBuilder.insert(0, value.charAt(iVal--));
								break;
							}
						}
					}
					else {
						strBuilder.insert(0, ' ');
					}
					break;
				case 's':
					// Display a minus sign only if the input is negative
					if( value.contains("-")) { //$NON-NLS-1$
						strBuilder.insert(0, '-');
					}
					break;
				case 'S':
					// Place a minus if the input is negative or a blank space otherwise
					if( value.contains("-")) { //$NON-NLS-1$
						strBuilder.insert(0, '-');
					}
					else {
						strBuilder.insert(0, ' ');
					}
					break;
				case ',':
					// Display the separator only while input characters remain to the left
					if( iVal >= 0 ) {
						strBuilder.insert(0, mask.charAt(i));
					}
					break;
				case '\'':
					// A phrase contained within quote marks denotes a literal string
					String insertedValue = mask.substring(mask.lastIndexOf('\'', i-1) + 1, i);
					if (insertedValue.startsWith("\\u") && insertedValue.length() == 6){ //$NON-NLS-1$
						//its a character code.
						char insertedChar = (char)Integer.parseInt(insertedValue.substring(2), 16);
						insertedValue = "" + insertedChar; //$NON-NLS-1$
					}
					strBuilder.insert(0, insertedValue);
					i = mask.lastIndexOf('\'', i-1);
					break;
				default:
					strBuilder.insert(0, mask.charAt(i));
					break;
			}
		}
		
		return strBuilder.toString();
	}
	
	/**
	 * The mask is filled left to right and stops once the value is used up, so mask characters
	 * after the last consumed digit are not output.
	 */
	private String formatLiteralMask(String mask, String value){
		StringBuffer strBuilder = new StringBuffer();
		int iVal = 0;
		for( int i = 0; i < mask.length() && iVal < value.length(); i++ ) {
			switch( mask.charAt( i ) ) {
				case '9':
					// Takes the next digit of the value, if any
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case 'z':
					// This is an optional digit. If it's not present in the displayed string, it is elided
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case 'Z':
					// Takes the next digit of the value, if any
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case '\'':
					// A phrase contained within quote marks denotes a literal string
					String insertedValue = mask.substring(i + 1, mask.indexOf('\'', i + 1));
					if (insertedValue.startsWith("\\u") && insertedValue.length() == 6){ //$NON-NLS-1$
						//its a character code.
						char insertedChar = (char)Integer.parseInt(insertedValue.substring(2), 16);
						insertedValue = "" + insertedChar; //$NON-NLS-1$
					}
					strBuilder.append(insertedValue);
					i = mask.indexOf('\'', i + 1);
					break;
				default:
					strBuilder.append(mask.charAt(i));
					break;
			}
		}
		return strBuilder.toString();
	}
	
	/**
	 * This is used for text{ masks. It stops once the value is used up, so trailing literals are
	 * dropped, and A, O, 0 and 9 skip value characters of the wrong kind.
	 */
	private String formatPatternMask(String mask, String value){
		StringBuffer strBuilder = new StringBuffer();
		int iVal = 0;
		for( int i = 0; i < mask.length() && iVal < value.length(); i++ ) {
			switch( mask.charAt( i ) ) {
				case 'A':
					// Takes the next letter of the value, if any
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isLetter(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case 'O':
					// Takes the next letter or digit of the value, if any
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isLetterOrDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				// This behaves exactly like 'O'.
				case '0':
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isLetterOrDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case '9':
					// Takes the next digit of the value, if any
					for( ; iVal < value.length(); iVal++ ) {
						if( Character.isDigit(value.charAt(iVal))) {
							strBuilder.append(value.charAt(iVal++));
							break;
						}
					}
					break;
				case 'X':
					// Takes the next character of the value, whatever it is
					if (iVal < value.length()){
						strBuilder.append(value.charAt(iVal++));
					}
					break;
				case '?':
					// Takes the next character of the value
					strBuilder.append(value.charAt(iVal++));
					break;
				default:
					strBuilder.append(mask.charAt(i));
					break;
			}
		}
		return strBuilder.toString();
	}
}
