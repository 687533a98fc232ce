/*
 * Joins a FontResource, which turns codes into bytes and back, a CharMapper and a TrueTypeFont
 * cmap. Encoding looks up each char's glyph id in the cmap, turns it into a char through the
 * mapper, and passes the result to the resource. ByteText runs the reverse path: bytes are decoded
 * by the resource, mapped by the mapper, and turned into chars through the cmap. Both directions
 * cache cmap lookups in HashMaps that every ByteText of this object shares. Keys built from the
 * font info identify the base encoding and the font variant.
 */
package com.solvalio.font.embed;

import com.solvalio.font.desc.TrueTypeFont;
import com.solvalio.font3.FontResource;
import com.solvalio.font3.ToUnicodeCMap;

import java.awt.Font;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompositeEncoding implements TextEncoding, FontInfo {
	private CharMapper mapper;
	private FontResource resource;
	private String secondaryKey;
	private String primaryKey;
	private TrueTypeFont fontCmap;
	private Map<Integer, Integer> glyphCache = new HashMap<Integer, Integer>();
	private Map<Integer, Integer> codeCache = new HashMap<Integer, Integer>();

	public CompositeEncoding(CharMapper mapper, com.solvalio.font3.FontInfo fontInfo, TrueTypeFont fontCmap) {
		// The base key joins subtype and encoding name, and the variant key joins font name and
		// PostScript name, each pair with "-".
		primaryKey = new StringBuilder(String.valueOf(fontInfo.subtype)).append("-").append(fontInfo.encodingName).toString();
		secondaryKey = new StringBuilder(String.valueOf(fontInfo.fontName)).append("-").append(fontInfo.postScriptName).toString();
		this.mapper = mapper;
		this.resource = fontInfo.descriptor;
		this.fontCmap = fontCmap;
	}

	/**
	 * Used by clone to carry the keys over without a FontInfo.
	 */
	private CompositeEncoding(CharMapper mapper, FontResource resource, TrueTypeFont fontCmap, String secondary, String primary) {
		this.resource = resource;
		this.mapper = mapper;
		this.secondaryKey = secondary;
		this.primaryKey = primary;
		this.fontCmap  = fontCmap;
	}

	private char[] mapChars(char[] chars, boolean strict) {
		char[] res = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// One char that cannot be mapped makes the whole result null.
			Character mapped = mapChar(chars[i], strict);
			if (mapped == null) 
				return null;

			res[i] = mapped;
		}

		return res;
	}

	private Character mapChar(char c, boolean strict) {
		// Keyed by the input char, so each char reaches the cmap only once.
		Integer code = codeCache.get((int)c);
		if (code == null) {
			try {
				code = fontCmap.glyphForCode(c, true, false);
			} catch (IOException e) {
				// A failed lookup is cached as glyph 0, so it is not retried.
				code = 0;
			}
			codeCache.put((int)c, code);
		}

		// An identity mapper returns the input char itself. A BufferCharMap inverts the glyph id
		// to a char. Any other mapper yields null in strict mode and char 0 otherwise.
		if (mapper instanceof IdentityMapper) {
			return c;
		} else if (mapper instanceof BufferCharMap) {
			return (((BufferCharMap)mapper).invert(new char[] {(char)code.intValue()}))[0];
		} else {
			if (strict) 
				return null;
		}

		return (char)0;
	}

	@Override
	public TextEncoding clone() {
		// The caches are copied so that the copy and the original fill them independently. The
		// mapper, resource and cmap are shared between them.
		CompositeEncoding composite = new CompositeEncoding(mapper, resource, fontCmap, secondaryKey, primaryKey);
		composite.glyphCache.putAll(glyphCache);
		composite.codeCache.putAll(codeCache);
		return composite;
	}

	@Override
	public int getWritingMode() {
		return resource.getWMode();
	}

	@Override
	public EncodedText fromBytes(byte[] code) {
		return new ByteText(code);
	}

	@Override
	public EncodedText fromString(String text) {
		byte[] bytes = encode(text, false);
		return new ByteText(bytes);
	}

	@Override
	public EncodedText fromChars(char[] mapped) {
		// The chars are taken as already mapped, so mapChars is skipped.
		byte[] bytes = resource.encode(mapped, false);
		return new ByteText(bytes);
	}

	@Override
	public byte[] encode(String text, boolean strict) {
		char[] mapped = mapChars(text.toCharArray(), strict);
		return mapped != null ? resource.encode(mapped, strict) : null;
	}

	@Override
	public byte[] encodeLenient(String text, boolean strict) {
		return encode(text, strict);
	}

	@Override
	public char mapChar(char c) {
		// Unlike the private mapChar, this goes straight through the mapper and does not consult
		// the cmap.
		return mapper.map(new char[] {c})[0];
	}

	@Override
	public String decode(byte[] code, boolean strict) {
		ByteText bt = new ByteText(code);
		char[] chars = bt.getChars(strict);
		return chars != null ? new String(chars) : null;
	}

	@Override
	public boolean canEncode(boolean strict) {
		return true;
	}

	@Override
	public boolean isEmbedded() {
		return false;
	}

	@Override
	public ToUnicodeCMap getDescriptor() {
		return null;
	}

	private class ByteText implements EncodedText {
		private byte[] data;
		private ByteText(byte[] data) {
			this.data = data;
		}
		@Override
		public byte[] getBytes(boolean strict) {
			return data;
		}

		@Override
		public char[] getDecoded(boolean strict) {
			return resource.decode(data);
		}

		/**
		 * Decoded codes are mapped to glyph ids and then to chars through the font's reverse cmap
		 * lookup. Each result is cached in glyphCache, keyed by the glyph id.
		 */
		@Override
		public char[] getChars(boolean strict) {
			char[] chars = getMapped(strict);

			if (chars == null) {
				return chars;
			}

			char[] result = new char[chars.length];
			for (int i = 0; i < chars.length; i++) {
				Integer glyph = glyphCache.get((int)chars[i]);
				if (glyph != null) {
					result[i] = (char)glyph.intValue();
				} else { 				
					int g = fontCmap.charForGlyph(chars[i]);
					result[i] = (char)g;
					glyphCache.put((int)chars[i], g);
				} 
			}
			return result;
		}

		@Override
		public char[] getMapped(boolean strict) {
			// If the resource cannot decode, strict mode returns null and lenient mode returns an
			// empty array.
			char[] result = getDecoded(strict);
			if (result != null) {
				return mapper.map(result);
			} else if (strict) {
				return null;
			}

			return new char[0];
		}

		@Override
		public char[] getSafeChars(boolean strict) {
			return getChars(strict);
		}

		/**
		 * The text counts as reversible when decoding to chars and mapping them back through
		 * mapChars gives the same chars that decoding the bytes strictly gives.
		 */
		@Override
		public boolean isReversible() {
			char[] mapped = getChars(false);
			if (mapped == null) {
				return false;
			}
			char[] decoded = getDecoded(true);
			char[] remapped = mapChars(mapped, false);
			if (remapped == null) {
				return false;
			}

			return Arrays.equals(decoded, remapped);
		}

		/**
		 * For each glyph id, char 0 stands for no char and falls back to the raw decoded
		 * char. This relies on the mapper keeping the length of the decoded array.
		 */
		@Override
		public List<String> toStringList() {
			List<String> glyphs = new ArrayList<String>();
			char[] mapped = getMapped(false);
			char[] chars = getDecoded(false);
			if (mapped != null) {

				for (int i = 0; i < mapped.length; i ++) {
					Integer g = glyphCache.get((int)mapped[i]);
					if (g != null) {
						if (g.intValue() == 0)
							glyphs.add(new String(chars[i] + ""));
						else
							glyphs.add(new String((char)g.intValue() + ""));
						continue;
					} 

					int glyph = fontCmap.charForGlyph(mapped[i]);
					if (glyph == 0) {
						glyphs.add(new String(chars[i] + ""));
					} else {
						glyphs.add(new String((char)glyph + ""));
					}
					// Zero results are cached as well, so the fallback to the decoded char also
					// applies on later calls.
					glyphCache.put((int)mapped[i], glyph);
				}

				return glyphs;
			} 

			return glyphs;
		}
		@Override
		public List<byte[]> toByteList() {
			byte[] bytes = getBytes(false);
			// The resource splits the byte string into one array per code.
			return resource.splitCodes(bytes);
		}
		@Override
		public char[] getFontChars(Font awtFont) {
			return getSafeChars(false);
		}
		@Override
		public boolean hasReplacement() {
			for (char c : getMapped(false)) {
				// A mapped char 0 counts as a replacement.
				if (c == 0) {
					return true;
				}
			}

			return false;
		}
		@Override
		public boolean[] getSpaceMask() {
			List<byte[]> bytes  = toByteList();
			boolean[] mask = new boolean[bytes.size()];
			for (int i = 0; i < mask.length; i++) {
				byte[] b = bytes.get(i);
				// Only a one-byte code 0x20 counts as a space. For codes [0x20] and [0x00, 0x20]
				// the mask is true, false.
				mask[i] = b.length == 1 && b[0] == 32;
			}
			return mask;
		}
	}

	@Override
    public String getVariantKey() {
	    return secondaryKey;
    }

	@Override
    public String getBaseKey() {
	    return primaryKey;
    }

	@Override
    public boolean hasEmbeddedCMap() {
		return this.resource.isEmbedded();
    }

	@Override
    public boolean hasIdentityCMap() {
	    return this.resource.isIdentity();
    }

	@Override
    public boolean hasExpectedWMode() {
	    return resource.hasExpectedWMode();
    }

	@Override
    public int getFlags() {
	    // No flags are reported.
	    return 0;
    }
}
