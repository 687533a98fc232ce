package com.solvalio.font.embed;

import java.awt.Font;
import java.util.List;

/**
 * Provides multiple ways to decode ambiguous encoded text and hint at a decoding
 */
public interface EncodedText {
	
	/**
	 * Get the encoded bytes
	 * @param strict true if encoding must not fall back on undefined codes
	 * @return the encoded bytes, or null if they cannot be produced
	 */
	byte[] getBytes(boolean strict);
	
	/**
	 * Get the encoded bytes as char codes, or the decoded chars if mapping is disabled
	 * @param strict true if only well-defined character codes should be returned 
	 * @return the chars, or null if the text cannot be encoded
	 */
	char[] getDecoded(boolean strict);

	/**
	 * Get the chars decoded from the bytes, or the chars this text was created from
	 * @param strict true if decoding must not fall back on undefined codes
	 * @return the chars, or null if the bytes cannot be decoded
	 */
	char[] getChars(boolean strict);
	
	/**
	 * Gets the decoded char codes passed through the font's char map
	 * @param strict true if decoding must not fall back on undefined codes
	 * @return the mapped chars, or null if the text cannot be encoded
	 */
	char[] getMapped(boolean strict);
	
	/**
	 * Get gids or charcodes, depending on what is available
	 */
	char[] getSafeChars(boolean strict);
	
	/**
	 * Determine whether the text will be preserved if we encode it and decode it again
	 */
	boolean isReversible();
	
	/**
	 * Get the byte sequence as a list of strings, each decoded from a single byte
	 */
	List<String> toStringList();

	/**
	 * Get the byte sequence as a list of one-byte arrays
	 */
	List<byte[]> toByteList();

	/**
	 * Convert to a charcode array suitable for display with the given font
	 * 
	 * @param font the font that should display this string 
	 * 
	 * @return the character string glyphs encoded as unicodes to be applied to the requested font
	 */
	char[] getFontChars(Font font);

	/**
	 * Determine if the mapped chars contain the replacement character.
	 * @return true if a replacement character is found
	 */
	boolean hasReplacement();

	/**
	 * Create a mask to identify bytes that represent a single space 
	 * @return an array that is true wherever the byte is a space
	 */
	boolean[] getSpaceMask();
	 
}
