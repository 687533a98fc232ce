package com.solvalio.font.embed;

import com.solvalio.font3.ToUnicodeCMap;
import com.solvalio.pdf.objects.PdfString;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An encoder that uses a cmap or a character encoding of a font to map to encoded characters
 * 
 * Decides which cmap or encoding to use when processing
 */
public class FontEncoding implements TextEncoding {
	protected CharMapper charMap;
	protected GlyphMapper encoder;
	/** this will be non-null if the font has a character encoding */
	protected GlyphMapper fontEncoder;
	protected boolean mapped = true;
	protected boolean simple = false;
	protected CharEncoding baseEncoding = null;
	
	/**
	 * Initialize a new font encoding scheme
	 * @param charEncoding the character encoding of the font, or null
	 * @param cmap the cmap of the font, or null
	 */
	public FontEncoding(CharEncoding charEncoding, ToUnicodeCMap cmap, boolean simple) {
		baseEncoding = charEncoding;
		this.simple = simple;
		// A simple font, or one with no char encoding, maps chars unchanged.
		if (baseEncoding == null || simple) {
			charMap = new IdentityMapper();			
		} else {
			charMap = new EncodingAdapter(baseEncoding);
		}
		if (cmap != null) {
			encoder = new CMapCodec(cmap);
		}
		//	if there is no cmap but there is a char encoding, use the char encoding to encode text
		if (charEncoding != null) {
			fontEncoder = new CharMapper2(charEncoding);
			if (encoder == null) {
				encoder = fontEncoder;
			}
		}
		// everything defaults to the passthrough, so this is never null
		if (encoder == null) {
			encoder = new PassthroughCodec();
		}
	}
	

	private FontEncoding(CharMapper mapper, GlyphMapper enc, GlyphMapper fontEnc, boolean mapped, boolean simple, 
			CharEncoding charEncode) {
		charMap = mapper;
		encoder = enc;
		fontEncoder = fontEnc;
		this.mapped = mapped;
		this.simple = simple;
		baseEncoding = charEncode;
	}

	@Override
	public TextEncoding clone() {
		return new FontEncoding(charMap, encoder, fontEncoder, mapped, simple, baseEncoding);
	}

	@Override
	public int getWritingMode() {
		return 0;
	}

	@Override
	public boolean canEncode(boolean complete) {
		return false;
	}

	@Override
	public boolean isEmbedded() {
		return simple;
	}
	
	public CharEncoding getBaseEncoding() {
		return baseEncoding;
	}
	
	/**
	 * Once disabled, decode and getDecoded use the raw chars, and mapping cannot be turned back
	 * on.
	 */
	public void disableMapping() {
		this.mapped = false;
	}

	/**
	 * Convert the implicit coding of a string from bytes to chars using the encoder
	 */
	public char[] decodeBytes(byte[] bytes, boolean strict) { 
		return encoder.toGlyphs(PdfString.toChars(bytes), strict);
	}

	public char[] decodeByte(byte b, boolean strict) {
		byte[] oneCode = new byte[1];
		oneCode[0] = b;
		return decodeBytes(oneCode, strict);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.TextEncoding#fromChars(char[])
	 */
	@Override
	public EncodedText fromChars(char[] chars) {
		return fromBytes(PdfString.toBytes(new String(chars)));
	}

	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.TextEncoding#fromBytes(byte[])
	 */
	@Override
	public EncodedText fromBytes(byte[] bytes) {
		return new WrappedText(bytes);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.TextEncoding#fromString(String)
	 */
	@Override
	public EncodedText fromString(String unicode) {
		return new WrappedText(unicode);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.TextEncoding#encode(java.lang.String, boolean)
	 */
	@Override
	public byte[] encode(String unicode, boolean strict) {
		char[] codes = encoder.toCodes(unicode.toCharArray(), strict);
		return codes == null ? null 
				: PdfString.toBytes(new String(codes));
	}
	

	@Override
	public byte[] encodeLenient(String unicodeString, boolean strict) {
		if (fontEncoder != null) {
			char[] codes = fontEncoder.toCodes(unicodeString.toCharArray(), strict);
			return codes == null ? null 
					: PdfString.toBytes(new String(codes));
		} else {
			return encode(unicodeString, strict);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.solvalio.font.embed.TextEncoding#mapChar(char)
	 */
	@Override
	public char mapChar(char unicode) {
		return charMap.map(new char[] {unicode})[0];
	}
	
	/**
	 * Convert bytes to a string through the encoder, or directly if mapping is disabled
	 */
	@Override
	public String decode(byte[] bytes, boolean strict) {
		String mappedUnicode;
		if (mapped) {
			char[] mapped = PdfString.toChars(bytes);
			//	runs the bytes as chars through the encoder
			char[] chars = encoder.toGlyphs(mapped, strict);
			mappedUnicode = chars != null ? new String(chars) : null;
		} else {
			//	just run the encoded chars through without attempting to map them
			mappedUnicode = new String(PdfString.toChars(bytes));
		}
		return mappedUnicode;
	}


	/**
	 * Lazy decoder and encoder of a text held as bytes or chars
	 */
	private class WrappedText implements EncodedText {
		private byte[] bytes;
		private char[] chars;

		public WrappedText(byte[] bytes) {
			this.bytes = bytes;
		}
		
		public WrappedText(String unicode) {
			this.chars = unicode.toCharArray();
		}
		
		@Override
		public byte[] getBytes(boolean strict) {
			if (bytes == null) {
				if (chars != null) {
					// The result is cached, including a null from a failed strict encode, which is
					// then retried on the next call.
					bytes = encode(new String(chars), strict);
				} else {
					assert (false);
				}
			}
			return bytes;
		}

		@Override
		public char[] getDecoded(boolean strict) {
			if (mapped) {
				byte[] internalSpellingBytes = getBytes(strict);
				return internalSpellingBytes == null ? null : PdfString.toChars(internalSpellingBytes);
			} else {
				//	without mapping, the next best representation is the decoded chars
				return getChars(strict);
			}
		}

		@Override
		public char[] getChars(boolean strict) {
			if (chars == null) {
				if (bytes != null) {
					// The chars decoded here are cached, so later calls ignore the strict flag
					// they pass.
					chars = decodeBytes(bytes, strict);
				} else {
					assert (false);
				}
			}
			return chars;
		}

		@Override
		public char[] getMapped(boolean strict) {
			char[] decoded = getDecoded(strict);
			return decoded == null ? null : charMap.map(decoded);
		}

		@Override
		public boolean isReversible() {
			// Text counts as reversible only if encoding then decoding gives back exactly the same
			// chars.
			char[] encoded = getChars(false);
			if (encoded == null) {
				return false;
			}
			char[] encodedCodes = encoder.toCodes(encoded, false);
			if (encodedCodes == null) {
				return false;
			}
			char[] decodedBytes = encoder.toGlyphs(encodedCodes, false);
			if (decodedBytes == null) {
				return false;
			}
			if (Arrays.equals(encoded, decodedBytes)) {
				return true;
			}
			return false;
		}

		@Override
		public List<String> toStringList() {
			// Each byte is decoded on its own leniently, so multi-byte codes are split into
			// separate entries.
			byte[] encoded = getBytes(false);
			List<String> list = new ArrayList<String>();
			byte[] oneByte = new byte[1];
			for (int i = 0; i < encoded.length; i++) {
				oneByte[0] = encoded[i];
				list.add(new String(decodeBytes(oneByte, false))); 
			}
			return list;
		}
		
		@Override
		public List<byte[]> toByteList() {
			List<byte[]> list = new ArrayList<byte[]>();
			byte[] encoded = getBytes(false);
			for (int i = 0; i < encoded.length; i++) {
				// A fresh array per byte is needed since the list keeps references to each one.
				byte[] oneByte = new byte[1];
				oneByte[0] = encoded[i];
				list.add(oneByte); 
			}
			return list;
		}

		@Override
		public char[] getSafeChars(boolean strict) {
			// Always decoded leniently, whatever strict is, and the fallback order runs strict
			// font encoding, strict encoder, then lenient font encoding.
			char[] decoded = getDecoded(false);
			if (mapped && fontEncoder != null) {
				//	try the font's char encoding strictly first
				char[] safeChars = fontEncoder.toGlyphs(decoded, true);
				if (safeChars != null) {
					return safeChars;
				}
				// if that fails, try the encoder strictly
				safeChars = encoder.toGlyphs(decoded, true);
				if (safeChars != null) {
					return safeChars;
				}
				// failing that, use the font's char encoding leniently
				safeChars = fontEncoder.toGlyphs(decoded, false);
				if (safeChars != null) {
					return safeChars;
				}
			}
			//	if all that fails, just return the decoded chars
			return getChars(strict);
		}

		/* (non-Javadoc)
		 * @see com.solvalio.font.embed.EncodedText#getFontChars(java.awt.Font)
		 */
		@Override
		public char[] getFontChars(Font font) {
			char[] decoded = getDecoded(false);
			if (mapped && fontEncoder != null) {
				//	try the font's char encoding for the given font first
				char[] safeChars = fontEncoder.toGlyphsForFont(decoded, font);
				if (safeChars != null) {
					return safeChars;
				}
				safeChars = fontEncoder.toGlyphs(decoded, true);
				if (safeChars != null) {
					return safeChars;
				}
				// if that fails, try the encoder strictly
				safeChars = encoder.toGlyphs(decoded, true);
				if (safeChars != null) {
					return safeChars;
				}
				// failing that, use the font's char encoding leniently
				safeChars = fontEncoder.toGlyphs(decoded, false);
				if (safeChars != null) {
					return safeChars;
				}
			}
			//	if all that fails, just return the decoded chars
			return getChars(false);
		}

		/* (non-Javadoc)
		 * @see com.solvalio.font.embed.EncodedText#hasReplacement()
		 */
		@Override
		public boolean hasReplacement() {
			// Looks for U+FFFD after the char map.
			char[] mapped = getMapped(false);
			for (char c : mapped) {
				if (c == '\ufffd') {
					return true;
				}
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see com.solvalio.font.embed.EncodedText#getSpaceMask()
		 */
		@Override
		public boolean[] getSpaceMask() {
			byte[] encoded = getBytes(false);
			boolean[] mask = new boolean[encoded.length];
			for (int i = 0; i < mask.length; i++) {
				// Compares each raw byte to the ASCII space code 32.
				mask[i] = encoded[i] == ' ';
			}
			return mask;
		}
		
		
	}

	@Override
	public ToUnicodeCMap getDescriptor() {
		if (encoder instanceof CMapCodec) {
			return ((CMapCodec)encoder).getCMap();
		}
		return null;
	}
}
