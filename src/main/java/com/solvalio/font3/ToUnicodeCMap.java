/*
 * Parses a ToUnicode CMap into two tables. The first maps character codes to Unicode and backs
 * decodeBytes and decodeChars. The second maps single Unicode chars back to codes and backs encode
 * and encodeChar. load reads tokens until endcmap and passes each bfrange, bfchar, cidchar and
 * cidrange block to its parser. Each parser fills both TreeMaps, which become the UnicodeMap and
 * CharCodeMap.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.io.PdfTokenReader;
import com.solvalio.pdf.io2.ObjectReader;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull2;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.io.InputStream;
import java.util.TreeMap;

public class ToUnicodeCMap extends AbstractCMap {
	private UnicodeMap unicodeMap;
	private CharCodeMap charCodeMap;
	
	private final boolean vertical;
	
	public ToUnicodeCMap(PdfStream stream, boolean vertical) throws PDFException {
		super(stream.getDecodedStream());
		this.vertical = vertical;
	}

	public ToUnicodeCMap(InputStream stream, boolean vertical) throws PDFException {
		super(stream);
		this.vertical = vertical;
	}

	public boolean isVertical() {
		return vertical;
	}

	public CmapRanges getCMap() {
		return unicodeMap.buildCharSet();
	}

	@Override
	protected void load(InputStream data, boolean b) throws PDFException {
        // mc maps each code to its Unicode mapping. chr maps each char back to the codes that
        // produce it.
        TreeMap<Long,CharRange2> mc = new TreeMap<Long, CharRange2>();
        TreeMap<Character, CharMapping> chr = new TreeMap<Character, CharMapping>();
        
        PdfTokenReader in = new PdfTokenReader(data);
        
		PdfObject obj = ObjectReader.readToken(in);
		
		// A stream whose very first token is null holds no mappings at all, so it is rejected.
		if (obj instanceof PdfNull2) {
			throw new PDFException("ToUnicode stream is invalid");
		}
		
		// Any token that is not a known keyword is skipped. If endcmap never appears, the tables
		// are built from whatever was parsed before the null token.
		while(!(obj instanceof PdfNull2)) {
			if (obj.isStringEqual("endcmap")){
				unicodeMap = new UnicodeMap(mc);
				charCodeMap = new CharCodeMap(chr);
				return;
			} else if (obj.isNameEqual("CMapName")) {
				obj = ObjectReader.readToken(in);

				if (obj instanceof PdfName) {
					name = ((PdfName)obj).getName();
				}
			} else if (obj.isStringEqual("beginbfrange")) {
				parseBfRange(in,mc,chr);
			} else if (obj.isStringEqual("beginbfchar")) {
				parseBfChar(in,mc,chr);
			} else if (obj.isStringEqual("begincidchar")) {
				parseCidChar(in,mc,chr);
			} else if (obj.isStringEqual("begincidrange")) {
				parseCidRange(in, mc, chr);
			}

			obj = ObjectReader.readToken(in);
		}
		
		unicodeMap = new UnicodeMap(mc);
		charCodeMap = new CharCodeMap(chr);
	}

	public String decodeBytes(byte[] bytes, boolean requireFont) {
		long code = 0;
		
		if (bytes.length > 4) LicenseValidator.logThrowable(new RuntimeException("Byte code sequences should not be longer than 4"));
		
		for (int i = 0; i < bytes.length; i++) {
			// Bytes combine big-endian: {0x01, 0x2A} gives 0x012A, which is 298. Sequences longer
			// than 4 bytes are only logged. Past 8 bytes, the high bytes shift out of the long.
			code  =  (code << 8)  | (bytes[i] & 0xff);
		}
		
		String s = unicodeMap.getUnicodeString(code);
		
		if (s == null) {
			if (requireFont) return null;
			// Without a mapping the code itself is used as the char, keeping its low 16 bits,
			// unless requireFont asks for null.
			return String.valueOf((char)code);
		}
		
		return s;
	}

	public String decodeChars(char[] chars, boolean requireFont) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < chars.length; i++) {
			// Each char is looked up as a code of its own. With requireFont, the first unmapped
			// char makes the whole result null.
			String s = unicodeMap.getUnicodeString(chars[i]);

			if (s == null) {
				if (requireFont) return null;
				sb.append(String.valueOf(chars[i]));
			} else {
				sb.append(s);
			}
		}

		return sb.toString();
	}

	private void parseBfRange(PdfTokenReader in,TreeMap<Long, CharRange2> mc, TreeMap<Character, CharMapping> mcc) throws PDFException {
		PdfObject obj = ObjectReader.readRawToken(in);

		for(;!(obj instanceof PdfNull2);) {
			if (obj.isStringEqual("endbfrange")) break;

			// Tokens between entries that are not strings are skipped. The loop ends at endbfrange
			// or at a null token.
			if (obj instanceof PdfString) {
				PdfString ps1 = (PdfString)obj;
				obj = ObjectReader.readRawToken(in);

				if (!(obj instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping.");
				}

				PdfString ps2 = (PdfString)obj;

				long key1 = bytesToCode(ps1);
				long key2 = bytesToCode(ps2);

				obj = ObjectReader.readRawToken(in);

				// One target string applies to the whole range. For <0020> <0022> <0041>, codes
				// 0x20 to 0x22 all share one CodeRangeMapping. Since the target is a single char,
				// 'A' to 'C' map back to codes starting at 0x20.
				if (obj instanceof PdfString) {
					char[] data = bytesToChars((PdfString)obj);

					CodeRangeMapping crf = new CodeRangeMapping(key1, key2, data);

					for (long i = key1; i <= key2; ++i) {
						mc.put(i, crf);
					}

					if (data.length == 1) {
						char c1 = data[0];
						CharRange cr = new CharRange(c1, (char)(c1 + (int)(key2 - key1)), key1);
						addRange(cr, mcc);
					}
				} else if (obj.isStringEqual("[")) {
					// each value should be a mapped to a character
					String[] data = new String[(int)(key2 - key1 + 1)];

					// Exactly hi - lo + 1 strings are read here. Any extra entries are skipped by
					// the loop further down that runs to "]".
					for (int i = (int)key1; i <= key2; ++i) {
						obj = ObjectReader.readRawToken(in);

						if (!(obj instanceof PdfString)) {
							throw new PDFException("Invalid CMAP mapping.");
						}

						char[] str = bytesToChars((PdfString)obj);
						data[(int)(i - key1)] = new String(str);
					}

					StringRangeMapping sr = new StringRangeMapping(key1, key2, data);

					for (long i = key1; i <= key2; ++i) {
						mc.put(i, sr);
					}

					for (long i = key1; i <= key2; ++i) {
						// Only targets of one char get a reverse mapping. Multi-char targets can
						// be decoded but not encoded.
						if (data[(int)(i - key1)].length() == 1) {
							char c1 = data[(int)(i - key1)].charAt(0);
							addMapping(c1, new CharCode(c1, i), mcc);
						}
					}

					obj = ObjectReader.readRawToken(in);

					while(!(obj instanceof PdfNull2)) {
						if (obj.isStringEqual("]")) {
							break;
						}

						obj = ObjectReader.readRawToken(in);
					}
				} else {
					throw new PDFException("Invalid CMAP mapping.");
				}
			}

			obj = ObjectReader.readRawToken(in);
		}
	}

	private void parseCidRange(PdfTokenReader in,TreeMap<Long, CharRange2> mc, TreeMap<Character, CharMapping> mcc) throws PDFException {
		PdfObject obj = ObjectReader.readRawToken(in);

		for(;!(obj instanceof PdfNull2);) {
			if (obj.isStringEqual("endcidrange")) break;

			if (obj instanceof PdfString) {
				PdfString ps1 = (PdfString)obj;
				obj = ObjectReader.readRawToken(in);

				if (!(obj instanceof PdfString)) {
					throw new PDFException("Invalid CMap mapping.");
				}

				PdfString ps2 = (PdfString)obj;

				long key1 = bytesToCode(ps1);
				long key2 = bytesToCode(ps2);

				// readToken is used here, not readRawToken, because the CID is a number rather
				// than a string.
				obj = ObjectReader.readToken(in);

				if (obj instanceof PdfNumber2) {
					PdfNumber2 ps3 = (PdfNumber2)obj;
					char[] data = new char[1];
					// The CID becomes the start value, so <0000> <0002> 5 maps codes 0 to 2 onto 5
					// to 7 and back.
					data[0] = (char)ps3.getIntValue();

					CodeRangeMapping crf = new CodeRangeMapping(key1, key2, data);

					for (long i = key1; i <= key2; ++i) {
						mc.put(i, crf);
					}

					char c1 = data[0];
					CharRange cr = new CharRange(c1, (char)(c1 + (int)(key2 - key1)), key1);
					addRange(cr, mcc);
				} else {
					throw new PDFException("Invalid CMap mapping.");
				}
			}

			obj = ObjectReader.readRawToken(in);
		}
	}

	private void parseBfChar(PdfTokenReader in,TreeMap<Long, CharRange2> mc, TreeMap<Character, CharMapping> mcc) throws PDFException {
		PdfObject obj = ObjectReader.readRawToken(in);

		for(;!(obj instanceof PdfNull2);) {
			// Each entry is a source code followed by its target string.
			if (obj.isStringEqual("endbfchar")) return;

			if (obj instanceof PdfString) {
				PdfString ps1 = (PdfString)obj;
				long key = bytesToCode(ps1);

				obj = ObjectReader.readRawToken(in);
				if (!(obj instanceof PdfString)) {
					throw new PDFException("Invalid CMAP mapping.");
				}

				char[] data = bytesToChars((PdfString)obj);

				SingleMapping sm = new SingleMapping(key, new String(data));
				mc.put(key, sm);

				if (data.length == 1) {
					char c1 = data[0];
					addMapping(c1, new CharCode(c1, key), mcc);
				}
			}

			obj = ObjectReader.readRawToken(in);
		}
	}

	private void parseCidChar(PdfTokenReader in,TreeMap<Long, CharRange2> mc, TreeMap<Character, CharMapping> mcc) throws PDFException {
		PdfObject obj = ObjectReader.readRawToken(in);

		for(;!(obj instanceof PdfNull2);) {
			if (obj.isStringEqual("endcidchar")) return;

			if (obj instanceof PdfString) {
				PdfString ps1 = (PdfString)obj;
				long key = bytesToCode(ps1);

				obj = ObjectReader.readRawToken(in);
				char[] data;
				// A cidchar target may be a number or a string. Either way it ends up as a
				// single-code SingleMapping.
				if (obj instanceof PdfNumber2) {
					data = new char[1];
					data[0] = (char)((PdfNumber2)obj).getIntValue();
				} else if (obj instanceof PdfString) {
					data = bytesToChars((PdfString)obj);
				} else {
					throw new PDFException("Invalid CMAP mapping.");
				}

				SingleMapping sm = new SingleMapping(key, new String(data));
				mc.put(key, sm);

				if (data.length == 1) {
					char c1 = data[0];
					addMapping(c1, new CharCode(c1, key), mcc);
				}
	        }

			obj = ObjectReader.readRawToken(in);
		}
	}

	/**
	 * Stores a char-to-code link. When the char already has a mapping, it becomes a
	 * MultiCharMapping seeded with the earlier code, so lookups keep returning the code seen
	 * first.
	 */
	private void addMapping(char c1, CharMapping cr, TreeMap<Character, CharMapping> mcr) throws PDFException {
		CharMapping mcr2 = mcr.get(c1);

		if (mcr2 == null) {
			mcr.put(c1, cr);
		} else {
	        if (!(mcr2 instanceof MultiCharMapping)) {
	        	// The existing entry is wrapped only once. Later duplicates append to the same
	        	// MultiCharMapping.
	        	mcr2 = new MultiCharMapping(c1, mcr2.lookupCode(c1));
	        	mcr.put(c1, mcr2);
	        }

			((MultiCharMapping)mcr2).add(cr.lookupCode(c1));
		}
	}

	private void addRange(CharRange cr, TreeMap<Character, CharMapping> mc) throws PDFException {
		char c1 = cr.start();
		char c2 = cr.end();

		// The loop counter is an int so that a range ending at 0xFFFF still stops. A char counter
		// would wrap to 0 and loop forever.
		for (int i = c1; i <= c2; ++i) {
			addMapping((char)i, cr, mc);
		}
	}

	public char[] encode(String text, boolean encodeRequired) {
		char[] chars = new char[text.length()];

		for (int i = 0; i < text.length(); ++i) {
			long code = charCodeMap.getCharCode(text.charAt(i));

			// getCharCode returns -1 for unmapped chars. These become a space, or make the whole
			// result null when encoding is required.
			if (code != -1) {
				// Only the low 16 bits of the code are kept.
				chars[i] = (char)code;
			} else if (!encodeRequired) {
				chars[i] = ' ';
			} else {
				return null;
			}
		}

		return chars;
	}

	public char[] encodeChar(char c, boolean encodeRequired) {
		char[] mappedChars = charCodeMap.getMappedChars(c);
		
		// When encoding is not required, an unmapped char yields a single zero char instead of
		// null.
		if (mappedChars == null && !encodeRequired ) mappedChars = new char[1];
		
		return mappedChars;
	}
}
