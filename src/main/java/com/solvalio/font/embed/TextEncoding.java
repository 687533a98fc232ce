/*
 * Turns text into encoded bytes and back, builds encoded text from bytes, strings or mapped chars,
 * and reports writing mode, embedding and descriptor.
 */
package com.solvalio.font.embed;

import com.solvalio.font3.ToUnicodeCMap;

public interface TextEncoding {	
	TextEncoding clone();
	int getWritingMode();
	EncodedText fromBytes(byte[] code);
	EncodedText fromString(String text);
	EncodedText fromChars(char[] mapped);
	byte[] encode(String text, boolean strict);
	byte[] encodeLenient(String text, boolean strict);
	char mapChar(char c);
	String decode(byte[] code, boolean strict);
	boolean canEncode(boolean strict);
	boolean isEmbedded();
	ToUnicodeCMap getDescriptor();
}
