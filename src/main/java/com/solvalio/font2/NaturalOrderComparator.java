/*
 * Orders objects by their lower-cased string forms character by character, but where both reach
 * digits the longer digit run wins, then the first differing digit, so "file9" sorts before
 * "file10". Space and '0' characters are skipped at each step.
 */
package com.solvalio.font2;

import java.util.Comparator;

/**
 * Compares the string forms of objects case-insensitively, ordering embedded numbers by their numeric value.
 */

public class NaturalOrderComparator<T> implements Comparator<T> {
	/**
	 * Both runs advance in step, and the first differing digit sets the result, but the run that
	 * ends first is smaller: "9" vs "10" sets 1, then returns -1.
	 */
	int compareDigitRuns(String str1, String str2) {
		int result = 0;
		int index1 = 0;
		int index2 = 0;
		while (true) {
			char char1 = charAtOrNul(str1, index1);
			char char2 = charAtOrNul(str2, index2);

			if (!Character.isDigit(char1) && !Character.isDigit(char2))
				return result;

			if (!Character.isDigit(char1))
				return -1;
			if (!Character.isDigit(char2))
				return 1;

			if (char1 < char2) {
				if (result == 0) {
					result = -1;
				}
			} else if (char1 > char2) {
				if (result == 0) {
					result = 1;
				}
			} else if (char1 == '\000' && char2 == '\000') {
				return result;
			}

			++index1;
			++index2;
		}
	}

	@Override
	public int compare(T o1, T o2) {
		String str1 = o1.toString().toLowerCase();
		String str2 = o2.toString().toLowerCase();

		int index1 = 0;
		int index2 = 0;

		int zeros1 = 0;
		int zeros2 = 0;

		while (true) {
			zeros1 = 0;
			zeros2 = 0;
			char char1 = charAtOrNul(str1, index1);
			char char2 = charAtOrNul(str2, index2);

			while (Character.isSpaceChar(char1) || char1 == '0') {
				if (char1 == '0')
					++zeros1;
				else
					zeros1 = 0;
				char1 = charAtOrNul(str1, ++index1);
			}

			while (Character.isSpaceChar(char2) || char2 == '0') {
				if (char2 == '0')
					++zeros2;
				else
					zeros2 = 0;
				char2 = charAtOrNul(str2, ++index2);
			}

			if (Character.isDigit(char1) && Character.isDigit(char2)) {
				int digitRunResult = compareDigitRuns(str1.substring(index1), str2.substring(index2));
				if (digitRunResult != 0)
					return digitRunResult;
			}

			// Both ended: the side that skipped more zeros in this last pass sorts later, so "a0"
			// follows "a".
			if ((char1 == '\000') && (char2 == '\000'))
				return zeros1 - zeros2;
			if (char1 < char2)
				return -1;
			if (char1 > char2) {
				return 1;
			}
			++index1;
			++index2;
		}

	}

	/**
	 * Past the end yields NUL, which is neither digit nor space, so it ends every run.
	 */
	static char charAtOrNul(String str, int idx) {
		return (idx >= str.length()) ? '\000' : str.charAt(idx);
	}
}
