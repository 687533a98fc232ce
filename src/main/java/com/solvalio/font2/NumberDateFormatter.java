package com.solvalio.font2;

import java.util.Calendar;

public class NumberDateFormatter {
	
	/**
	 * Repeats one letter instead of using positional letters: 1 -> A, 26 -> Z, 27 -> AA, 28 -> BB,
	 * 53 -> AAA.
	 */
	public static String toRepeatedLetters(int position) {
		position --;
		int numRepeats = (position / 26) + 1;
		// Position 0 or below makes the remainder negative and produces a character before 'A'.
		char letter = (char) ((position % 26) + 65);
		StringBuffer sb = new StringBuffer();

		for (int num = 0; num < numRepeats; num++) {
			sb.append(letter);
		}
		return sb.toString();
	}



	private static int[] ROMAN_VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static String[] ROMAN_SYMBOLS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	/**
	 * Gets a Roman numeral representation of the specified number.
	 * 
	 * @param n
	 *            The number to be converted.
	 */
	public static String toRoman(int n) {
		// Only 1 to 3999 is accepted; 0 and negative values throw.
		if (n < 1)
			throw new NumberFormatException("Value of RomanNumeral must be positive.");
		if (n > 3999)
			throw new NumberFormatException("Value of RomanNumeral must be 3999 or less.");
		StringBuffer buf = new StringBuffer();
		// Largest value first, subtractive pairs included: 1994 -> M + CM + XC + IV = MCMXCIV.
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			for (; n >= ROMAN_VALUES[i]; n -= ROMAN_VALUES[i])
				buf.append(ROMAN_SYMBOLS[i]);
		}
		return buf.toString();
	}


	/**
	 * Gets a letters-representation of the given number: 1 -> A, 2 -> B, ... 26 -> Z, 27 -> AA
	 * 
	 * @param number
	 */
	public static String toColumnName(int number) {
		String ntc = "";
		number--;
		do {
			//do this to get ASCII 65 -> 90 i.e. A to Z
			int modulated = (number % 26); 
			ntc = (char)(modulated+65) + ntc;
			// The -1 accounts for there being no zero digit: 27 gives 26 % 26 = 0 -> A, then 26 /
			// 26 - 1 = 0 -> A, which makes AA.
			number = (number / 26) - 1;
		} while (number >= 0);
		return ntc;
	}

	public static int toStyleCode(char type) {
		// Any character other than R, r, A or a maps to 0, which formatNumber prints as a decimal.
		int styleCode = 0;
		switch (type) {
		case 'R':
			styleCode = 1;
			break;
		case 'r':
			styleCode = 2;
			break;
		case 'A':
			styleCode = 3;
			break;
		case 'a':
			styleCode = 4;
			break;
		}
		return styleCode;
	}
	
	/**
	 * Roman styles throw NumberFormatException when the count is outside 1 to 3999.
	 */
	public static String formatNumber (int styleCode, int count) {
		String countString = "";
		switch (styleCode) {
		default: // Decimal
			StringBuffer sb = new StringBuffer();
			sb.append(count);
			countString = sb.toString();
			break;
		case 1: // Big Roman (I, II, III, IV)
			countString = NumberDateFormatter.toRoman(count);
			break;
		case 2: // Small Roman (i, ii, iii, iv)
			countString = NumberDateFormatter.toRoman(count).toLowerCase();
			break;
		case 3: // Big Letter-Equivalents (A, B, ... Z, AA, AB, ...)
			countString = NumberDateFormatter.toColumnName(count);
			break;
		case 4: // Small Letter-Equivalents (a, b, ... z, aa, ab, ...)
			countString = NumberDateFormatter.toColumnName(count).toLowerCase();
			break;
		}
		return countString;
	}

	public static String formatDateTime(String formatString, boolean isPreStandardized) { 
		// isPreStandardized: months are written with M and minutes with m; otherwise months use m and minutes M
		String modifiedFormatString = formatString;
		Calendar currentDate = Calendar.getInstance();
		currentDate.set(Calendar.MILLISECOND, 0);
		// Longer tokens are replaced first, and each one is also removed from formatString, so the
		// shorter checks below only see tokens that stand alone.
		modifiedFormatString = modifiedFormatString.replace("dddd", "\u0001");
		formatString = formatString.replace("dddd", "");
		modifiedFormatString = modifiedFormatString.replace("ddd", "\u0002");
		formatString = formatString.replace("ddd", "");
		modifiedFormatString = modifiedFormatString.replace("dd", twoDigits(currentDate.get(Calendar.DAY_OF_MONTH)));
		formatString = formatString.replace("dd", "");
		// Day names and month names are held as placeholders until the end, so the letters replaced
		// later, such as the d in Monday, are left alone inside them.
		if (formatString.contains("d")) modifiedFormatString = modifiedFormatString.replace("d", Integer.toString(currentDate.get(Calendar.DAY_OF_MONTH)));
		if (isPreStandardized) {
			modifiedFormatString = modifiedFormatString.replace("MMMM", "\u0003");
			formatString = formatString.replace("MMMM", "");
			modifiedFormatString = modifiedFormatString.replace("MMM", "\u0004");
			formatString = formatString.replace("MMM", "");
			// Calendar.MONTH starts at 0, hence the +1: March gives 2 + 1 = "03".
			modifiedFormatString = modifiedFormatString.replace("MM",twoDigits(currentDate.get(Calendar.MONTH)+1));
			formatString = formatString.replace("MM", "");
			if (formatString.contains("M")) modifiedFormatString = modifiedFormatString.replace("M", Integer.toString(currentDate.get(Calendar.MONTH)+1));
		} else {
			modifiedFormatString = modifiedFormatString.replace("mmmm", "\u0003");
			formatString = formatString.replace("mmmm", "");
			modifiedFormatString = modifiedFormatString.replace("mmm", "\u0004");
			formatString = formatString.replace("mmm", "");
			modifiedFormatString = modifiedFormatString.replace("mm",twoDigits(currentDate.get(Calendar.MONTH)+1));
			formatString = formatString.replace("mm", "");
			if (formatString.contains("m")) modifiedFormatString = modifiedFormatString.replace("m", Integer.toString(currentDate.get(Calendar.MONTH)+1));
		}
		modifiedFormatString = modifiedFormatString.replace("yyyy", Integer.toString(currentDate.get(Calendar.YEAR)));
		// A two-digit year is not padded: 2005 gives "5", not "05".
		modifiedFormatString = modifiedFormatString.replace("yy", Integer.toString(currentDate.get(Calendar.YEAR) % 100));
		
		modifiedFormatString = modifiedFormatString.replace("HH", twoDigits(currentDate.get(Calendar.HOUR_OF_DAY)));
		formatString = formatString.replace("HH", "");
		modifiedFormatString = modifiedFormatString.replace("H", Integer.toString(currentDate.get(Calendar.HOUR_OF_DAY)));
		
		// HOUR returns 0 for noon and midnight, which are shown as 12.
		modifiedFormatString = modifiedFormatString.replace("hh", twoDigits((currentDate.get(Calendar.HOUR) == 0) ? 12: currentDate.get(Calendar.HOUR))); 
		formatString = formatString.replace("hh", ""); 
		if (formatString.contains("h")) modifiedFormatString = modifiedFormatString.replace("h", (currentDate.get(Calendar.HOUR) == 0) ? Integer.toString(12) : Integer.toString(currentDate.get(Calendar.HOUR)));
		if (isPreStandardized) {
			// Only mm is replaced in this branch; a lone M, which already meant month, is left
			// alone.
			modifiedFormatString = modifiedFormatString.replace("mm", twoDigits(currentDate.get(Calendar.MINUTE)));
		} else {
			modifiedFormatString = modifiedFormatString.replace("MM", twoDigits(currentDate.get(Calendar.MINUTE)));
			formatString = formatString.replace("MM", "");
			if (formatString.contains("M")) modifiedFormatString = modifiedFormatString.replace("M", Integer.toString(currentDate.get(Calendar.MINUTE)));
		}
		
		modifiedFormatString = modifiedFormatString.replace("ss", twoDigits(currentDate.get(Calendar.SECOND)));
		formatString = formatString.replace("ss", "");
		if (formatString.contains("s")) modifiedFormatString = modifiedFormatString.replace("s", Integer.toString(currentDate.get(Calendar.SECOND)));
		
		if (isPreStandardized) {
			modifiedFormatString = modifiedFormatString.replace("am/pm", amPmMarker(currentDate.get(Calendar.AM_PM)));
		} else {
			modifiedFormatString = modifiedFormatString.replace("tt", amPmMarker(currentDate.get(Calendar.AM_PM)).toLowerCase());
			formatString = formatString.replace("tt", "");
			if (formatString.contains("t")) modifiedFormatString = modifiedFormatString.replace("t", amPmMarker(currentDate.get(Calendar.AM_PM)).toLowerCase().substring(0, 1));
		}
		
		modifiedFormatString = modifiedFormatString.replace("\u0001", weekdayName(currentDate.get(Calendar.DAY_OF_WEEK)));
		modifiedFormatString = modifiedFormatString.replace("\u0002", weekdayName(currentDate.get(Calendar.DAY_OF_WEEK)).substring(0, 3));
		modifiedFormatString = modifiedFormatString.replace("\u0003", monthName(currentDate.get(Calendar.MONTH)));
		modifiedFormatString = modifiedFormatString.replace("\u0004", monthName(currentDate.get(Calendar.MONTH)).substring(0, 3));
		
		return modifiedFormatString;
	}

	public static String amPmMarker(int amPmMarker) {
		switch (amPmMarker) {
		case Calendar.PM:
			return "PM";
		case Calendar.AM:
			return "AM";
		default:
			return "";
		}
	}

	/**
	 * Pads only one-digit values: 7 -> "07", 12 -> "12".
	 */
	public static String twoDigits(int intVal) {
		if (intVal < 10)
			return "0".concat(Integer.toString(intVal));
		return Integer.toString(intVal);
	}

	public static String weekdayName(int weekdayNumber) {
		switch (weekdayNumber) {
		case Calendar.SUNDAY: return "Sunday";
		case Calendar.MONDAY: return "Monday";
		case Calendar.TUESDAY: return "Tuesday";
		case Calendar.WEDNESDAY: return "Wednesday";
		case Calendar.THURSDAY: return "Thursday";
		case Calendar.FRIDAY: return "Friday";
		case Calendar.SATURDAY: return "Saturday";
		default:
			return "";
		}
	}
	
	public static String monthName(int monthNum) {
		switch (monthNum) {
		case Calendar.JANUARY: return "January";
		case Calendar.FEBRUARY: return "February";
		case Calendar.MARCH: return "March";
		case Calendar.APRIL: return "April";
		case Calendar.MAY: return "May";
		case Calendar.JUNE: return "June";
		case Calendar.JULY: return "July";
		case Calendar.AUGUST: return "August";
		case Calendar.SEPTEMBER: return "September";
		case Calendar.OCTOBER: return "October";
		case Calendar.NOVEMBER: return "November";
		case Calendar.DECEMBER: return "December";
		default:
			return "";
		}
	}
}
