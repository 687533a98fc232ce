package com.solvalio.font.embed;

import com.solvalio.font3.FontDescriptor;
import com.solvalio.font3.FontResource;
import com.solvalio.font3.ToUnicodeCMap;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Font encoding that combines several encoding mapping layers.
 */
public class  FontEncoding2 implements TextEncoding, FontInfo {
	/** applies /Encoding transformations (charmap) */
	private CharMapper charMapper;

	/** Maps between char codes and glyphs. */
	private GlyphMapper encoding;
	
	/** Secondary encoding used as fallback if missing glyphs */
	private GlyphMapper fallbackEncoding;

	/** encoding information from the font program */
	private FontResource fontProgram;
	
	/** Search key identifying this encoding including font name */
	private String variantKey;
	
	/** search key identifying the type of encoding to use */
	private String baseKey;

	private FontEncoding2(FontResource fontProgram, CharMapper charMap, GlyphMapper encoder, GlyphMapper fontEncoder, String variantKey, String baseKey) {
		super();
		this.fontProgram = fontProgram;
		this.charMapper = charMap;
		this.encoding = encoder;
		this.fallbackEncoding = fontEncoder;
		this.variantKey = variantKey;
		this.baseKey = baseKey;
	}

	public FontEncoding2(com.solvalio.font3.FontInfo info, CharMapper appEncoding, boolean embedded, FontDescriptor descriptor) {
		this.baseKey = info.subtype + "-" + info.encodingName;
		this.variantKey = info.fontName + "-" + info.postScriptName;

		ToUnicodeCMap encFont = info.altProgram;
		FontResource fontResource = info.descriptor;
		ToUnicodeCMap fontProgram = info.fontProgram;
		
		this.fontProgram = fontResource;

		if (fontProgram != null) {
			if (descriptor != null && descriptor.prefersCMap() && encFont != null &&
					(info.encodingName.equals("") 
					|| info.encodingName.equals("") 
					|| info.encodingName.equals("Japan1") 
					|| info.encodingName.equals("Korea1"))) {
				/* use existing character map */
				this.encoding = new CMapCodec(encFont);
				this.fallbackEncoding = this.encoding;
			} else {
				/* use font program encoder */
				this.encoding = new CMapCodec(fontProgram);
			}
		} else if (encFont != null) {
			this.encoding = new CMapCodec(encFont);
			this.fallbackEncoding = this.encoding;
		} else if (appEncoding instanceof OffsetCharMap) {
			this.encoding = new OffsetEncoding(); 
			this.fallbackEncoding = this.encoding;
		} else {
			this.encoding = new PassthroughCodec();
		}

		if (this.fallbackEncoding == null && encFont != null) {
			if (fontResource.isIdentity() && this.encoding != null) {
				this.fallbackEncoding = this.encoding;
			} else {
				this.fallbackEncoding = new CMapCodec(encFont);
			}
		}

		if (embedded) {
			/* embedded fonts map through the font's own encoding */
			if (this.fallbackEncoding != null) {
				this.charMapper = new EncodingMapper(this.fallbackEncoding);
			} else {
				this.charMapper = new EncodingMapper(this.encoding);
			}
		} else {
			if (appEncoding == null) {
				this.charMapper = new IdentityMapper();
			} else {
				this.charMapper = appEncoding;
			}
		}
	}

	@Override
	public TextEncoding clone() {
		return new FontEncoding2(fontProgram, charMapper, encoding, fallbackEncoding, variantKey, baseKey);
	}
	
	@Override
    public boolean canEncode(boolean embedded) {
		if (embedded) {
			return charMapper instanceof BufferCharMap; 
		} else if (charMapper instanceof BufferCharMap || charMapper instanceof IdentityMapper) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
    public boolean isEmbedded() {
		return false;
	}
	
	@Override
    public String getVariantKey() {
		return variantKey;
	}

	@Override
    public String getBaseKey() {
		return baseKey;
	}

	@Override
    public boolean hasEmbeddedCMap() {
		return fontProgram.isEmbedded();
	}

	@Override
    public boolean hasIdentityCMap() {
		return fontProgram.isIdentity();
	}

	@Override
    public boolean hasExpectedWMode() {
		return fontProgram.hasExpectedWMode();
	}

	@Override
    public int getWritingMode() {
		return fontProgram.getWMode();
	}

	
	/**
	 * Try to map a char code to a reversible glyph. If a fallback char is provided, then
	 * this will be returned whenever it is a valid glyph.
	 * @param code
	 * @param glyphIsCode true if char codes are available as glyphs
	 * @param fallbackChar preferred glyph, or 0 for none
	 * @return the glyph, or null if the code cannot be mapped
	 */
	private Character mapCharWithFallback(char code, boolean glyphIsCode, char fallbackChar) {

		/* convert from code to raw glyphs */
		char[] rawGlyphs = encoding.toCode(code, glyphIsCode);
		if (rawGlyphs == null) {
			return null;
		}
		
		/* return first glyph supported by font program */
		Character fontGlyph = null;
		for (int i = 0; i < rawGlyphs.length; i++) {
			Object safeGlyph = fontProgram.getCodeOrSpace(rawGlyphs[i], true);
			if (safeGlyph != null) {
				fontGlyph = rawGlyphs[i];
				if (fallbackChar == 0 || fontGlyph.charValue() == fallbackChar)  {
					break;
				}
			}
		}
		
		if (fontGlyph == null && !glyphIsCode) {
			// no supported glyph found, use code 0
			fontGlyph = 0;
		}
		return fontGlyph;
	}

	/**
	 * Try to map chars to reversible glyphs. 
	 * If a fallback string is provided, then glyphs the same as these will be prefered.
	 * @param fallbackRef chars to map
	 * @param glyphIsCode true if chars are available as glyphs
	 * @param original preferred glyphs, may be null
	 * @return the glyphs, or null if any char cannot be mapped
	 */
	private char[] mapChars(char[] fallbackRef, boolean glyphIsCode, char[] original) {
		char[] rawGlyphs = new char[fallbackRef.length];
		for (int i = 0; i < fallbackRef.length; i++) {
			char fallbackChar = (original != null && i < original.length) ? original[i] : 0;
			Character fontGlyph = mapCharWithFallback(fallbackRef[i], glyphIsCode, fallbackChar);
			if (fontGlyph == null) {
				/* attempt to roundtrip failed */
				return null;
			}
			rawGlyphs[i] = fontGlyph;
		}
		return rawGlyphs;
	}
	

	/** Encoded text from char codes */
	@Override
	public EncodedText fromChars(char[] charCodes)
	{
		return new EncodedString(charCodes);
	}
	
	/** Encoded text from raw bytes */
	@Override
	public EncodedText fromBytes(byte[] asciiBytes)
	{
		return new EncodedString(asciiBytes);
	}
	
	/** Encoded text from a string */
	@Override
	public EncodedText fromString(String string)
	{
		return new EncodedString(string);
	}
	
	/**
	 * Construct an encoded string from the characters using encoding information from the current font
	 */
	@Override
	public byte[] encode(String text, boolean reverse) {
		char[] charcodes = text.toCharArray();
		char[] fcodes = mapChars(charcodes, reverse, null);
		if (fcodes != null) {
			return fontProgram.encode(fcodes, reverse);
		} else {
			return null;
		}
	}
	
	/**
	 * Same as encode for this encoding.
	 */
	@Override
	public byte[] encodeLenient(String text, boolean reverse)
	{
		return encode(text, reverse);
	}
	
	/**
	 * Map an application char to the font glyph.
	 * @param c
	 * @return actual char for the first glyph
	 */
	@Override
    public char mapChar(char c) {
		return charMapper.map(new char[] {c})[0];
	}

	/**
	 * Decode raw bytes to text.
	 */
	@Override
	public String decode(byte[] data, boolean reverse)
	{
		if (encoding instanceof CMapCodec) {
			CMapCodec cmap = (CMapCodec)encoding;
			if (cmap.isSupported()) {
				return new String(cmap.decodeList(Collections.singletonList(data), false));
			}				
		}
			
		char rawcodes[] = fontProgram.decode(data);
		char mapped[] = encoding.toGlyphs(rawcodes, reverse);
		
		return mapped != null ? new String(mapped) : null;  
	}
	
	private class EncodedString implements EncodedText {
		private char[] srcChars;
		private byte[] bytes;
		private char[] chars;
		
		private EncodedString(char[] chars) {
			this.chars = chars;
		}
		public EncodedString(byte[] bytes) {
			this.bytes = bytes;
		}
		public EncodedString(String text) {
			this.srcChars = text.toCharArray();
		}

		@Override
		public byte[] getBytes(boolean reverse) {
			if (bytes == null) {
				/* generate bytes from char codes */
				char[] fontCodes = getDecoded(reverse);
				if (fontCodes != null) {
					bytes = fontProgram.encode(fontCodes, reverse);
				}
			} 
			return bytes;
		}
		
		@Override
        public char[] getDecoded(boolean reverse) {
			if (chars == null) {
				if (bytes != null) {
					/* generate codes from bytes */
					chars = fontProgram.decode(bytes);
				} else if (srcChars != null) { 
					/* generate codes from chars */
					chars = mapChars(srcChars, reverse, null);
				}
			}
			return chars;
		}
		
		@Override
		public List<byte[]> toByteList() {
			byte[] rawBytes = getBytes(false);
			return fontProgram.splitCodes(rawBytes);
		}
		
		@Override
        public char[] getChars(boolean reverse) {
			if (srcChars == null) {
				if (encoding instanceof CMapCodec) {
					CMapCodec cmap = (CMapCodec)encoding;
					if (cmap.isSupported()) {
						srcChars = cmap.decodeList(toByteList(), reverse);
						return srcChars;
					}				
				}
				
				char[] fontCodes = getDecoded(reverse);
				if (fontCodes != null) {
					srcChars = encoding.toGlyphs(fontCodes, reverse);
				}
			}
			return srcChars;
		}
		
		@Override
        public char[] getMapped(boolean reverse) {
			char[] charcodes = getDecoded(reverse);
			return charcodes != null ? charMapper.map(charcodes) : null;
		}

		@Override
        public boolean isReversible() {
			char[] chars = getChars(false);
			if (chars == null) {
				return false;
			}

			for (int i = 0; i < chars.length; i++) {
				if (chars[i] == 0 || chars[i] == '\uFFFF' || chars[i] == '\uFFEF') {
					/* prevent invalid glyph being generated */
					return false;
				}
			}

			char[] fcodes = getDecoded(true);
			char[] chars2 = mapChars(chars, false, fcodes);
			if (chars2 == null) {
				/* roundtrip failed */
				return false;
			} else if (Arrays.equals(fcodes, chars2)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
        public List<String> toStringList() {
			List<String> chars = new ArrayList<String>();
			
			if (encoding instanceof CMapCodec) {
				CMapCodec cmap = (CMapCodec)encoding;
				if (cmap.isSupported()) {
					for (byte[] charBytes : toByteList()) {
						chars.add(new String(cmap.decodeList(Collections.singletonList(charBytes), false)));
					}
					return chars;
				}				
			}			
			
			char[] rawcodes = getDecoded(false);
			char[] glyph = new char[1];
			for (int i = 0; i < rawcodes.length; i++) {
				glyph[0] = rawcodes[i];
				chars.add(new String(encoding.toGlyphs(glyph, false)));
			}
			
			return chars;
				
		}

		@Override
        public boolean hasReplacement() {
			for (char ch : getDecoded(false)) {
				if (ch == 0) return true;
			}
			return false;
		}

		@Override
        public char[] getSafeChars(boolean forceEmbedded) {
			char[] chardata = getDecoded(false);
			
			if (fallbackEncoding != null) {
				char[] safe = fallbackEncoding.toGlyphs(chardata, true);
				if (safe != null) {
					return safe;
				} else {
					safe = getChars(true);
					if (safe != null) {
						return safe;
					} else {
						safe = fallbackEncoding.toGlyphs(chardata, false);
						if (safe != null) {
							return safe;
						}
					}
				}
			}
			
			return getChars(false);
		}

		@Override
        public char[] getFontChars(Font font) {
			char[] codes = getDecoded(false);
			if (fallbackEncoding != null) {
				/* preferentially look for font specific glyphs */
				char[] fontSpecificGlyphs = fallbackEncoding.toGlyphsForFont(codes, font);	
				if (fontSpecificGlyphs != null) {
					return fontSpecificGlyphs;
				} else { 
					char[] embeddedGlyphs = fallbackEncoding.toGlyphs(codes, true);
					if (embeddedGlyphs != null) {
						return embeddedGlyphs;
					} else {	
						embeddedGlyphs = getChars(true);
						if (embeddedGlyphs != null) {
							return embeddedGlyphs;
						} else {
							embeddedGlyphs = fallbackEncoding.toGlyphs(codes, false);
							if (embeddedGlyphs != null) {
								return embeddedGlyphs;
							} 
						}
					}
				}
			}

			/* last resort */
			return getChars(false);
		}

		@Override
        public boolean[] getSpaceMask() {
			List<byte[]> charBytesList = toByteList(); // an entry can be more than one byte
			boolean[] spaces = new boolean[charBytesList.size()];
			
			for (int i = 0; i < spaces.length; i++) {
				byte[] charBytes = charBytesList.get(i);
				spaces[i] = (charBytes.length == 1 && charBytes[0] == 0x20);
			}
			return spaces;
		}
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public ToUnicodeCMap getDescriptor() {
		if (encoding instanceof CMapCodec) {
			return ((CMapCodec)encoding).getCMap();
		} else {
			return null;
		}
	}
}
