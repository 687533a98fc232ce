package com.solvalio.font.embed;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps char codes to the chars at those indices of a StringBuffer, and back
 *
 */
public class BufferCharMap implements CharMapper {
	private StringBuffer buffer;
	Map<Character, Character> reverseMap = null;
	char[] reverseTable = null;
	
	/**
	 * Store a mapping table
	 */
	public BufferCharMap(StringBuffer map) {
		buffer = map;
	}
	
	@Override
	public char[] map(char[] s) {
		char[] mapped = new char[s.length];
		int bufferLen = buffer.length();
		for (int i = 0; i < s.length; i++) {
			// A code is in range only when it indexes the buffer, so length 5 accepts codes 0 to
			// 4; anything past the end maps to 0.
			if (bufferLen < s[i] + 1) {
				mapped[i] = 0;
			} else {
				mapped[i] = buffer.charAt(s[i]);
			}
		}
		return mapped;
	}
	
	/**
	 * Maps chars back to their indices in the buffer; chars not found become 0
	 * Depending on sparsity and range of the mapped chars, the reverse mapping is kept in a table or a hash map
	 */
	public char[] invert(char[] s) {
		// The reverse mapping is built once on first use, so later changes to the buffer are not
		// reflected.
		if (reverseMap == null && reverseTable == null) {
			char maxEncoded = 0;
			for (int i = 0; i < buffer.length(); i++) {
				char c = buffer.charAt(i);
				maxEncoded = c > maxEncoded ? c : maxEncoded;
			}
			// A table would need maxEncoded + 1 slots; when that is more than twice the buffer
			// length a hash map is used instead, e.g. 10 chars reaching U+4E00 use the map.
			if (maxEncoded > 2 * buffer.length()) {
				reverseMap = new HashMap<Character, Character>();
				for (int i = 0; i < buffer.length(); i++) {
					// When a char appears at several indices the last index wins, in both the map
					// and the table.
					reverseMap.put(buffer.charAt(i), (char)i);
				}
				
			} else {
				reverseTable = new char[maxEncoded + 1];
				for (int i = 0; i < buffer.length(); i++) {
					reverseTable[buffer.charAt(i)] = (char)i;
				}
			}
			
		}
		char[] encoded = new char[s.length];
		if (reverseTable != null) {
			for (int i = 0; i < s.length; i++) {
				char c = s[i];
				// Chars above the largest mapped value stay 0 rather than overrunning the table.
				if (c < reverseTable.length) {
					encoded[i] = reverseTable[c];
				}
			}
		} else if (reverseMap != null) {
			for (int i = 0; i < s.length; i++) {
				Character c = reverseMap.get(s[i]);
				if (c != null) {
					encoded[i] = c;
				}
			}
		}
		return encoded;
	}
}
