package com.solvalio.font.embed;

/**
 * Shifts each char code up by 29
 *
 */
public class OffsetCharMap implements CharMapper {

	@Override
	public char[] map(char[] s) {
		// The sum is cast back to char, so codes near 65535 wrap around to small values.
		char[] offsetted = new char[s.length];
		for (int i = 0; i < s.length; i++) {
			offsetted[i] = (char)(s[i] + 29);
		}
		return offsetted;
	}
}
