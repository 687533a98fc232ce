/*
 * Text encoding that turns PDF bytes into text with PdfString.toChars, one char per byte, instead
 * of using the copied glyph mappers for decoding. PlainEncodedString always starts from chars and
 * produces bytes on demand through the inherited encode, caching the result. The copied charMapper
 * is used only by getMapped, and encoding only by the round-trip check in isReversible.
 */
package com.solvalio.font.embed;

import com.solvalio.pdf.objects.PdfString;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A font encoding that ignores all encoding information but is able to roundtrip the
 * unicode char-codes exactly.
 *
 */
public class PlainFontEncoding extends FontEncoding {
	private CharMapper charMapper;
	private GlyphMapper encoding;
	private GlyphMapper fallbackEncoding;

	private boolean symbolic = false;
	private CharEncoding plainBaseEncoding = null;
	
	/**
	 * Takes the mappers from the given font and passes null as the superclass's second argument.
	 */
	public PlainFontEncoding( FontEncoding font ) {
		super( font.baseEncoding, null, font.simple );
		charMapper = font.charMap;
		encoding = font.encoder;
		fallbackEncoding = font.fontEncoder;
	}
	
	private PlainFontEncoding(CharMapper charMapper, GlyphMapper encoding, GlyphMapper fallbackEncoding, boolean symbolic, CharEncoding baseEncoding) {
		super( baseEncoding, null, symbolic );
		this.charMapper = charMapper;
		this.encoding = encoding;
		this.fallbackEncoding = fallbackEncoding;
	}

	/**
	 * The new instance shares the same mapper objects, and simple goes to the superclass's third
	 * argument, as font.simple does in the public constructor.
	 */
	@Override
	public TextEncoding clone() {
		return new PlainFontEncoding(charMapper, encoding, fallbackEncoding, simple, baseEncoding);
	}
	
	@Override
    public boolean isEmbedded() {
		return symbolic;
	}
	
	@Override
    public CharEncoding getBaseEncoding() {
		return plainBaseEncoding;
	}

	
	/** Encoded text for any font */
	@Override
	public EncodedText fromBytes(byte[] asciiBytes)
	{
		// Bytes become a string straight away, so getBytes later re-encodes from chars rather than
		// keeping these bytes.
		return new PlainEncodedString(new String(PdfString.toChars(asciiBytes))); 
	}
	
	/** Encoded text for any font */
	@Override
	public EncodedText fromString(String string)
	{
		return new PlainEncodedString(string);
	}
	
	@Override
	public String decode(byte[] data, boolean reverse)  {
		// The reverse flag has no effect on the result.
		return new String(PdfString.toChars(data));
	}

	private class PlainEncodedString implements EncodedText {
		private byte[] bytes;
		private char[] chars;
		
		public PlainEncodedString(String text) {
			chars = text.toCharArray();
		}
		
		/**
		 * Construct an encoded string from the characters using encoding information from the current font
		 */
		@Override
		public byte[] getBytes(boolean reverse) {
			// Bytes are encoded once and cached, so only the reverse flag of the first call
			// matters.
			if (bytes == null) {
				if (chars != null) {
					bytes = encode(new String(chars), reverse);
				} else {
					assert(false);
				}
			} 
			return bytes;
		}
		
		@Override
		public char[] getDecoded(boolean reverse) {
			// Decoded codes and text chars are the same array here.
			return getChars(reverse);
		}
		
		@Override
        public char[] getChars(boolean reverse) {
			if (chars == null) {
				if (bytes != null) {
					chars = decodeBytes(bytes, reverse);
				} else {
					assert(false);
				}
			}
			return chars;
		}
		
		@Override
        public char[] getMapped(boolean reverse) {
			char[] charcodes = getDecoded(reverse);
			return charcodes == null ? null : charMapper.map(charcodes);
		}

		@Override
        public boolean isReversible() {
			// Round trip text to codes to glyphs; with OffsetEncoding, 'A' (65) gives code 36 and
			// back 65, so it is reversible.
			char[] text = getChars(true);
			if (text == null) {
				return false;
			}
			
			char[] codes = encoding.toCodes(text, false);
			if (codes == null) {
				return false;
			}
			char[] text2 = encoding.toGlyphs(codes, false);
			if (text2 == null) {
				return false;
			}
			
			if (Arrays.equals(text, text2)) {
				return true;
			} else {
				return false;
			}
		}

		@Override
        public List<String> toStringList() {
			// Each byte is decoded alone, giving one string per byte.
			byte[] data = getBytes(false);
			List<String> chardata = new ArrayList<String>();
			byte[] b = new byte[1];
			
			for (int i = 0; i < data.length; i++) {
				b[0] = data[i];
				chardata.add(new String(decodeBytes(b,  false)));
			}
			return chardata;
		}

		@Override
        public char[] getFontChars(Font font) {
			return getChars(false);
		}
		
		@Override
		public List<byte[]> toByteList() {
			// one byte per entry
			List<byte[]> chardata = new ArrayList<byte[]>();
			byte[] data = getBytes(false); 
			
			for (int i = 0; i < data.length; i++) {
				chardata.add(new byte[] {data[i]});
			}
			return chardata;
		}

		@Override
        public boolean hasReplacement() {
			// Unlike FontEncoding2, no scan for code 0 is made.
			return false;
		}

		@Override
        public char[] getSafeChars(boolean forceEmbedded) {
			// chars is set at construction, so the flag passed on to getChars does not change the
			// result.
			return getChars(forceEmbedded);
		}

		@Override
        public boolean[] getSpaceMask() {
			// All entries are false; the length is the char count.
			return new boolean[getDecoded(false).length];
		}
	}
}
