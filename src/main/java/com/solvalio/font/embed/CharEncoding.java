/*
 * Maps one-byte codes to chars through a table, and maps chars back to codes. Decoding indexes the
 * table by the unsigned byte value. Encoding goes through a reverse map from char to code, which
 * getCodeMap builds on first use and which clone resets. A static registry finds encodings by name
 * and is filled with the standard set the first time forName is called. Encodings built from a
 * table or from glyph names get the names custom0, custom1 and so on from one shared counter.
 */
package com.solvalio.font.embed;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.pdf.io.ChunkedByteArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CharEncoding implements Cloneable{
	private static Hashtable<String, CharEncoding> registry = null;

	private static int customCount = 0;

	private static void registerStandard() {
		registry = new Hashtable<String, CharEncoding>();
		register(PdfDocEncoding.getInstance());
		register(ByteDecoder.getInstance());
		register(ZapfDingbatsEncoding.getInstance());
		register(SymbolSetEncoding.getInstance());
		register(ExpertEncoding.getInstance());
		register(PdfDocEncoding2.getInstance());
		register(new MacExpertEncoding());
		register(new IdentityEncoding());
		register(new SymbolicEncoding());
		register(new SymbolEncoding());
	}

	public static void register(CharEncoding enc) {
		registry.put(enc.name, enc);
	}

	public static CharEncoding forName(String name) {
		if (registry == null) {
			registerStandard();
		}

		return registry.get(name);
	}

	private char[] glyphTable;
	private String[] glyphNames;
	private String name;
	private Hashtable<Integer, Integer> codeMap;
	private boolean symbolic;

	protected CharEncoding(char[] charTable, String[] glyphNames, String name) {
		this.glyphTable = charTable;
		this.glyphNames = glyphNames;
		this.name = name;
	}

	public CharEncoding(char[] charTable) {
		this.glyphTable = charTable;
		this.name = "custom" + customCount++;
		this.glyphNames = null;
	}

	/**
	 * The table is as long as the name list. Each name is resolved first through GlyphNames, then
	 * through the font. If neither resolves it, because the font gives -1 or throws, the entry
	 * keeps the default char 0. Null names become U+FFFD. The glyphNames field stays null.
	 */
	public CharEncoding(Vector<String> glyphNames, FontProgram font) {
		this.name = "custom" + customCount++;
		glyphTable = new char[glyphNames.size()];
		for (int i = glyphTable.length; i-- > 0;) {
			if (glyphNames.elementAt(i) != null) {
				String gName = glyphNames.elementAt(i);
				Integer c = GlyphNames.getCode(gName);
				if (c != null) {
					glyphTable[i] = (char)c.intValue();
				} else {
					try {
						int code = font.getGlyphCode(gName);
						if (code != -1) {
							glyphTable[i] = (char)code;
						}
					} catch (IOException e) {}
				}
			} else {
				glyphTable[i] = '\uFFFD'; // undefined value.
			}
		}
	}

	@Override
	public Object clone() {
		try {
			CharEncoding enc = (CharEncoding)super.clone();
			if (glyphTable != null) {
				enc.glyphTable = new char[glyphTable.length];
				System.arraycopy(glyphTable, 0, enc.glyphTable, 0, glyphTable.length);
			}
			if (glyphNames != null) {
				enc.glyphNames = new String[glyphNames.length];
				System.arraycopy(glyphNames, 0, enc.glyphNames, 0, glyphNames.length);
			}
			// super.clone copies the codeMap reference, so it is cleared here. The copy then
			// builds its reverse map from its own table on first use.
			enc.codeMap = null;
			return enc;
		} catch (CloneNotSupportedException e) {
			// can't happen

			throw new InternalError();
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setSymbolic(boolean symbolic) {
		this.symbolic = symbolic;
	}

	public boolean isSymbolic() {
		return symbolic;
	}

	public char[] getCharTable() {
		return glyphTable;
	}

	/**
	 * The character of each code; the same table as getCharTable.
	 */
	public char[] getChars() {
		return glyphTable;
	}

	public String[] getGlyphNames() {
		return glyphNames;
	}

	/**
	 * Codes outside 0 to 255 are ignored, and glyphName is not stored.
	 */
	public void setMapping(int code, char unicode, String glyphName) {
		if (code <= 255 && code >= 0) {
			glyphTable[code] = unicode;
		}
	}

	public char mapByte(byte b) {
		// Masking turns a signed byte into 0 to 255, so the table must hold at least 256 entries.
		// For example, (byte)0xE9 is -23 and indexes entry 233.
		return glyphTable[b & 0xFF];
	}

	public char[] mapChars(char[] c) {
		char[] m = new char[c.length];
		for (int i = 0; i < c.length; i++) {
			// Only the low 8 bits of each char count, so U+0100 maps like code 0.
			m[i] = glyphTable[(c[i] & 0xFF)];
		}
		return m;
	}

	public char[] mapBytes(byte[] b) {
		char[] m = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			m[i] = glyphTable[(b[i] & 0xFF)];
		}
		return m;
	}

	public int getCode(char c) {
		// Returns -1 when no code in the table yields c.
		Integer v = getCodeMap().get((int)c);
		if (v == null) {
			return -1;
		}
		return v;
	}

	public byte[] encode(String text, boolean strict) {
		Hashtable<Integer, Integer> codes = getCodeMap();
		byte[] enc = new byte[text.length()];
		for (int i = 0; i < enc.length; i++) {
			Integer v = codes.get((int)text.charAt(i));
			if (v != null) {
				enc[i] = (byte)v.intValue();
			} else if (strict) {
				return null;
			} else {
				enc[i] = (byte)' ';
			}
		}

		return enc;
	}
	
	/**
	 * Splits text into runs of chars that have a code, written as that code, and chars that have
	 * none, written as the char's low byte. For example, "ab" followed by U+4E2D gives a
	 * single-byte segment holding the codes of a and b, then a multi-byte segment holding 0x2D.
	 * Null or empty text returns null, not an empty vector.
	 */
	public Vector<EncodedSegment> tokenize(String text){
		if (text == null || text.length() == 0) return null;
		
		Hashtable<Integer, Integer> codes = getCodeMap();
		Vector<EncodedSegment> res = new Vector<EncodedSegment>();
		ChunkedByteArray cbaos = new ChunkedByteArray(128);
		int currentType;
		
		// The first char seeds currentType, so the loop only flushes a segment when the type
		// changes.
		Integer v = codes.get((int)text.charAt(0));
		currentType = v == null ? EncodedSegment.MULTI_BYTE : EncodedSegment.SINGLE_BYTE;;
		cbaos.write(v == null ? (byte)text.charAt(0) : (byte)v.intValue());
		for(int charIndex = 1; charIndex < text.length(); charIndex++) {
			v = codes.get((int)text.charAt(charIndex));
			if (v == null) { // Multi byte character
				if (currentType == EncodedSegment.SINGLE_BYTE) {
					res.add(new EncodedSegment(cbaos.toByteArray(), currentType));
					cbaos.reset();
					currentType = EncodedSegment.MULTI_BYTE;
				}
				cbaos.write((byte)text.charAt(charIndex));					
			} else { // single byte character
				if (currentType == EncodedSegment.MULTI_BYTE) {
					res.add(new EncodedSegment(cbaos.toByteArray(), currentType));
					cbaos.reset();
					currentType = EncodedSegment.SINGLE_BYTE;
				}
				cbaos.write((byte)v.intValue());	
			}
		}
		// The last run is still in the buffer and is flushed here.
		res.add(new EncodedSegment(cbaos.toByteArray(), currentType));
		
		return res;		
	}

	protected Hashtable<Integer, Integer> getCodeMap() {
		if (codeMap == null) {
			codeMap = new Hashtable<Integer, Integer>();			
			for (int i = 0; i < glyphTable.length; i++) {
				// The lowest code wins for a char that appears twice. If codes 32 and 160 both
				// hold a space, a space encodes as 32.
				if (codeMap.get((int)glyphTable[i]) == null) {
					codeMap.put((int)glyphTable[i], i);
				}
			}
		}
		return codeMap;
	}
	
	/**
	 * Unlike getCodeMap, this keeps every code for each char, in ascending order.
	 */
	public Map<Character, List<Integer>> groupByChar() {
		Map<Character, List<Integer>> mapping = new HashMap<Character, List<Integer>>();
		
		for (int i = 0; i < glyphTable.length; i++) {
			Character code = glyphTable[i];
			List<Integer> list = mapping.get(code);
			if (list == null) {
				list = new ArrayList<Integer>();
				mapping.put(code, list);
			}
			list.add(i);
		}
		
		return mapping;
	}
}
