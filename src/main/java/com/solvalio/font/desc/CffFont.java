/*
 * Decodes a CFF font program from a FontDataSource, all at construction. parse walks the header,
 * the Name, Top DICT, String and Global Subr INDEXes, reads the Top DICT, and then the
 * CharStrings, Private DICTs (one per font dictionary when CID-keyed), FDSelect, charset and
 * encoding. It fills the inherited glyph tables and private fields that the lookup methods later
 * only read: glyph names, the name and CID maps, and the code-to-glyph table. mapCharCode,
 * getMetrics and loadGlyph turn character codes into glyph ids, an encoding and outlines, and the
 * Unicode map is built on first use.
 */
package com.solvalio.font.desc;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.pdf.PDFException;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Decodes Compact Font Format (CFF) font programs, as embedded in PDF files (FontFile3) and in
 * OpenType fonts: name-keyed fonts with their encoding and charset, and CID-keyed fonts with
 * their font dictionaries. Glyph outlines are Type 2 charstrings.
 */
public class CffFont extends FontProgram {
	/** Strings 0 to 390 of every CFF font. */
	private static final String[] STANDARD_STRINGS = {
		".notdef", "space", "exclam", "quotedbl", "numbersign", "dollar", "percent", "ampersand",
		"quoteright", "parenleft", "parenright", "asterisk", "plus", "comma", "hyphen", "period",
		"slash", "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "colon",
		"semicolon", "less", "equal", "greater", "question", "at", "A", "B", "C", "D", "E", "F", "G",
		"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
		"bracketleft", "backslash", "bracketright", "asciicircum", "underscore", "quoteleft", "a", "b",
		"c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u",
		"v", "w", "x", "y", "z", "braceleft", "bar", "braceright", "asciitilde", "exclamdown", "cent",
		"sterling", "fraction", "yen", "florin", "section", "currency", "quotesingle", "quotedblleft",
		"guillemotleft", "guilsinglleft", "guilsinglright", "fi", "fl", "endash", "dagger", "daggerdbl",
		"periodcentered", "paragraph", "bullet", "quotesinglbase", "quotedblbase", "quotedblright",
		"guillemotright", "ellipsis", "perthousand", "questiondown", "grave", "acute", "circumflex",
		"tilde", "macron", "breve", "dotaccent", "dieresis", "ring", "cedilla", "hungarumlaut", "ogonek",
		"caron", "emdash", "AE", "ordfeminine", "Lslash", "Oslash", "OE", "ordmasculine", "ae",
		"dotlessi", "lslash", "oslash", "oe", "germandbls", "onesuperior", "logicalnot", "mu",
		"trademark", "Eth", "onehalf", "plusminus", "Thorn", "onequarter", "divide", "brokenbar",
		"degree", "thorn", "threequarters", "twosuperior", "registered", "minus", "eth", "multiply",
		"threesuperior", "copyright", "Aacute", "Acircumflex", "Adieresis", "Agrave", "Aring", "Atilde",
		"Ccedilla", "Eacute", "Ecircumflex", "Edieresis", "Egrave", "Iacute", "Icircumflex", "Idieresis",
		"Igrave", "Ntilde", "Oacute", "Ocircumflex", "Odieresis", "Ograve", "Otilde", "Scaron", "Uacute",
		"Ucircumflex", "Udieresis", "Ugrave", "Yacute", "Ydieresis", "Zcaron", "aacute", "acircumflex",
		"adieresis", "agrave", "aring", "atilde", "ccedilla", "eacute", "ecircumflex", "edieresis",
		"egrave", "iacute", "icircumflex", "idieresis", "igrave", "ntilde", "oacute", "ocircumflex",
		"odieresis", "ograve", "otilde", "scaron", "uacute", "ucircumflex", "udieresis", "ugrave",
		"yacute", "ydieresis", "zcaron", "exclamsmall", "Hungarumlautsmall", "dollaroldstyle",
		"dollarsuperior", "ampersandsmall", "Acutesmall", "parenleftsuperior", "parenrightsuperior",
		"twodotenleader", "onedotenleader", "zerooldstyle", "oneoldstyle", "twooldstyle",
		"threeoldstyle", "fouroldstyle", "fiveoldstyle", "sixoldstyle", "sevenoldstyle", "eightoldstyle",
		"nineoldstyle", "commasuperior", "threequartersemdash", "periodsuperior", "questionsmall",
		"asuperior", "bsuperior", "centsuperior", "dsuperior", "esuperior", "isuperior", "lsuperior",
		"msuperior", "nsuperior", "osuperior", "rsuperior", "ssuperior", "tsuperior", "ff", "ffi", "ffl",
		"parenleftinferior", "parenrightinferior", "Circumflexsmall", "hyphensuperior", "Gravesmall",
		"Asmall", "Bsmall", "Csmall", "Dsmall", "Esmall", "Fsmall", "Gsmall", "Hsmall", "Ismall",
		"Jsmall", "Ksmall", "Lsmall", "Msmall", "Nsmall", "Osmall", "Psmall", "Qsmall", "Rsmall",
		"Ssmall", "Tsmall", "Usmall", "Vsmall", "Wsmall", "Xsmall", "Ysmall", "Zsmall", "colonmonetary",
		"onefitted", "rupiah", "Tildesmall", "exclamdownsmall", "centoldstyle", "Lslashsmall",
		"Scaronsmall", "Zcaronsmall", "Dieresissmall", "Brevesmall", "Caronsmall", "Dotaccentsmall",
		"Macronsmall", "figuredash", "hypheninferior", "Ogoneksmall", "Ringsmall", "Cedillasmall",
		"questiondownsmall", "oneeighth", "threeeighths", "fiveeighths", "seveneighths", "onethird",
		"twothirds", "zerosuperior", "foursuperior", "fivesuperior", "sixsuperior", "sevensuperior",
		"eightsuperior", "ninesuperior", "zeroinferior", "oneinferior", "twoinferior", "threeinferior",
		"fourinferior", "fiveinferior", "sixinferior", "seveninferior", "eightinferior", "nineinferior",
		"centinferior", "dollarinferior", "periodinferior", "commainferior", "Agravesmall",
		"Aacutesmall", "Acircumflexsmall", "Atildesmall", "Adieresissmall", "Aringsmall", "AEsmall",
		"Ccedillasmall", "Egravesmall", "Eacutesmall", "Ecircumflexsmall", "Edieresissmall",
		"Igravesmall", "Iacutesmall", "Icircumflexsmall", "Idieresissmall", "Ethsmall", "Ntildesmall",
		"Ogravesmall", "Oacutesmall", "Ocircumflexsmall", "Otildesmall", "Odieresissmall", "OEsmall",
		"Oslashsmall", "Ugravesmall", "Uacutesmall", "Ucircumflexsmall", "Udieresissmall", "Yacutesmall",
		"Thornsmall", "Ydieresissmall", "001.000", "001.001", "001.002", "001.003", "Black", "Bold",
		"Book", "Light", "Medium", "Regular", "Roman", "Semibold",
	};

	/**
	 * Single-byte DICT operators are keyed by their byte and escaped ones by 1200 plus the second
	 * byte, as parseDict builds them; FONTMATRIX is escape 12 then 7.
	 */
	private static final int OP_CHARSET = 15, OP_ENCODING = 16, OP_CHARSTRINGS = 17, OP_PRIVATE = 18,
			OP_SUBRS = 19, OP_DEFAULT_WIDTH_X = 20, OP_NOMINAL_WIDTH_X = 21, OP_FONTBBOX = 5, OP_FONTMATRIX = 1207, OP_ROS = 1230, OP_FDARRAY = 1236,
			OP_FDSELECT = 1237;

	private final FontDataSource data;
	/**
	 * Custom strings from the String INDEX. A SID past the standard table indexes this list after
	 * subtracting the standard table's length (see string).
	 */
	private List<String> strings = new ArrayList<String>();
	/**
	 * True when the Top DICT has ROS. It switches the charset to CIDs, selects per-glyph font
	 * dictionaries, and skips the encoding.
	 */
	private boolean cidKeyed;
	/** Glyph name, or for a CID-keyed font the CID as text, of each glyph id. */
	private String[] glyphNames;
	/**
	 * Only the first glyph with a given name is kept, so duplicate names resolve to the lowest
	 * glyph id.
	 */
	private final Map<String, Integer> glyphByName = new HashMap<String, Integer>();
	/**
	 * Filled only for CID-keyed fonts: CID from the charset to glyph id.
	 */
	private final Map<Integer, Integer> glyphByCid = new HashMap<Integer, Integer>();
	/** Glyph id of each byte code of the built-in encoding. */
	private final int[] codeToGlyph = new int[256];
	/**
	 * Built lazily by unicodeMap, because readEncoding and mapCharCode need it only after
	 * readCharset has set glyphNames.
	 */
	private Map<Integer, Integer> glyphByUnicode;
	/**
	 * Cached by getMetrics. It stays null for CID-keyed fonts.
	 */
	private CharEncoding encoding;

	public CffFont(FontDataSource data) throws FontException, IOException {
		this.data = data;
		this.reader = data;
		this.fontType = 2;
		this.formatVersion = FORMAT_TYPE2;
		// Parsing is eager. A truncated font, or one with no Top DICT or CharStrings, throws
		// FontException from the constructor.
		parse();
	}

	private void parse() throws FontException {
		if (data.length() < 4) {
			throw new FontException("Truncated CFF font.");
		}
		// Header byte 2 is the header size, which is where the Name INDEX starts.
		int pos = data.readUInt8Value(2);
		int[] nameIndex = readIndex(pos);
		List<byte[]> names = items(nameIndex);
		// ISO-8859-1 maps each byte to one char, so a name survives whatever bytes it holds.
		fontName = names.isEmpty() ? null : new String(names.get(0), StandardCharsets.ISO_8859_1);
		postScriptName = fontName;
		fullName = fontName;
		familyName = fontName;

		int[] topIndex = readIndex(end(nameIndex));
		List<byte[]> tops = items(topIndex);
		if (tops.isEmpty()) {
			throw new FontException("CFF font without Top DICT.");
		}
		int[] stringIndex = readIndex(end(topIndex));
		for (byte[] s : items(stringIndex)) {
			strings.add(new String(s, StandardCharsets.ISO_8859_1));
		}
		// The Global Subr INDEX follows the String INDEX directly, so its start is the String
		// INDEX's end.
		int globalSubrs = end(stringIndex);

		// Only the first font of the Top DICT INDEX is decoded.
		Map<Integer, List<Number>> top = parseDict(tops.get(0));
		cidKeyed = top.containsKey(OP_ROS);

		glyphCache = new Type1PrivateDict();
		glyphCache.defaultTable = subrTable(globalSubrs);

		List<Number> bbox = top.get(OP_FONTBBOX);
		if (bbox != null && bbox.size() == 4) {
			int x0 = bbox.get(0).intValue(), y0 = bbox.get(1).intValue();
			fontBBox = new Rectangle(x0, y0, bbox.get(2).intValue() - x0, bbox.get(3).intValue() - y0);
		}
		List<Number> fm = top.get(OP_FONTMATRIX);
		if (fm != null && fm.size() == 6) {
			fontMatrix = new AffineTransform(fm.get(0).doubleValue(), fm.get(1).doubleValue(), fm.get(2).doubleValue(),
					fm.get(3).doubleValue(), fm.get(4).doubleValue(), fm.get(5).doubleValue());
			// Units per em is taken from the matrix's x scale. For example, 0.001 gives 1000 and
			// 0.0005 gives 2000.
			unitsPerEm = (int) Math.round(1.0 / Math.abs(fm.get(0).doubleValue()));
		} else {
			fontMatrix = new AffineTransform(0.001, 0, 0, 0.001, 0, 0);
			unitsPerEm = 1000;
		}

		List<Number> cs = top.get(OP_CHARSTRINGS);
		if (cs == null) {
			throw new FontException("CFF font without CharStrings.");
		}
		int[] charStrings = readIndex(cs.get(0).intValue());
		// readIndex returns count+1 offsets, so an empty CharStrings INDEX gives zero glyphs.
		numGlyphs = charStrings.length - 1;
		glyphLocations = new RawBuffer[numGlyphs];
		// All charstrings are read into one shared array, and each glyph records its offset in it;
		// Math.max stops a bad INDEX from giving a negative size.
		byte[] all = new byte[Math.max(0, charStrings[numGlyphs] - charStrings[0])];
		data.readAt(charStrings[0], all);
		for (int i = 0; i < numGlyphs; i++) {
			RawBuffer rb = new RawBuffer();
			rb.type = i;
			rb.data = all;
			rb.offset = charStrings[i] - charStrings[0];
			// The start field holds the glyph's charstring length, and end holds its font
			// dictionary index, which is 0 until readFdSelect sets it.
			rb.start = charStrings[i + 1] - charStrings[i];
			rb.end = 0;
			glyphLocations[i] = rb;
		}

		if (cidKeyed) {
			List<Number> fdArray = top.get(OP_FDARRAY);
			List<byte[]> fds = fdArray == null ? new ArrayList<byte[]>() : items(readIndex(fdArray.get(0).intValue()));
			// At least one slot exists, so font dictionary 0 (the default for every glyph) has
			// arrays even without an FDArray.
			int n = Math.max(1, fds.size());
			glyphCache.subrTables = new CharStringTable[n];
			glyphCache.lengths = new int[n];
			glyphCache.offsets = new int[n];
			glyphCache.widths = new int[n];
			for (int i = 0; i < fds.size(); i++) {
				readPrivate(parseDict(fds.get(i)), i);
			}
			List<Number> fdSelect = top.get(OP_FDSELECT);
			if (fdSelect != null) {
				readFdSelect(fdSelect.get(0).intValue());
			}
		} else {
			glyphCache.subrTables = new CharStringTable[1];
			glyphCache.lengths = new int[1];
			glyphCache.offsets = new int[1];
			glyphCache.widths = new int[1];
			readPrivate(top, 0);
		}

		List<Number> charset = top.get(OP_CHARSET);
		// A missing charset operand means offset 0, which readCharset treats as a predefined
		// charset.
		readCharset(charset == null ? 0 : charset.get(0).intValue());
		if (!cidKeyed) {
			List<Number> enc = top.get(OP_ENCODING);
			readEncoding(enc == null ? 0 : enc.get(0).intValue());
		}
	}

	/**
	 * Returns null for an empty INDEX (count 0) or when the table cannot be built, so a glyph then
	 * has no subroutines in that slot.
	 */
	private CharStringTable subrTable(int offset) {
		try {
			if (data.readUInt16(offset) == 0) {
				return null;
			}
			return new CharStringTable(offset, data, 2);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private void readPrivate(Map<Integer, List<Number>> dict, int fd) {
		List<Number> priv = dict.get(OP_PRIVATE);
		if (priv == null || priv.size() < 2) {
			return;
		}
		// The PRIVATE operand holds size then offset, in that order.
		int size = priv.get(0).intValue();
		int offset = priv.get(1).intValue();
		byte[] bytes = new byte[Math.max(0, size)];
		data.readAt(offset, bytes);
		Map<Integer, List<Number>> privateDict = parseDict(bytes);
		// the charstring decoder takes defaultWidthX from offsets and nominalWidthX from widths
		List<Number> defaultWidthX = privateDict.get(OP_DEFAULT_WIDTH_X);
		List<Number> nominalWidthX = privateDict.get(OP_NOMINAL_WIDTH_X);
		glyphCache.offsets[fd] = defaultWidthX == null || defaultWidthX.isEmpty() ? 0 : defaultWidthX.get(0).intValue();
		glyphCache.widths[fd] = nominalWidthX == null || nominalWidthX.isEmpty() ? 0 : nominalWidthX.get(0).intValue();
		List<Number> subrs = privateDict.get(OP_SUBRS);
		if (subrs != null) {
			// The Subrs offset is relative to the start of the Private DICT, not of the font.
			glyphCache.subrTables[fd] = subrTable(offset + subrs.get(0).intValue());
		}
	}

	private void readFdSelect(int offset) {
		int format = data.readUInt8Value(offset);
		if (format == 0) {
			for (int g = 0; g < numGlyphs; g++) {
				// Format 0 stores one font dictionary byte per glyph, in glyph id order.
				glyphLocations[g].end = data.readUInt8Value(offset + 1 + g);
			}
		} else if (format == 3) {
			int nRanges = data.readUInt16(offset + 1);
			int p = offset + 3;
			// Each range is a first glyph (2 bytes) and a font dictionary index (1 byte). The next
			// range's first glyph, or the sentinel after the last range, bounds it, so p moves 3
			// bytes per range.
			for (int r = 0; r < nRanges; r++) {
				int first = data.readUInt16(p);
				int fd = data.readUInt8Value(p + 2);
				int next = data.readUInt16(p + 3);
				for (int g = first; g < next && g < numGlyphs; g++) {
					glyphLocations[g].end = fd;
				}
				p += 3;
			}
		}
	}

	private void readCharset(int offset) {
		glyphNames = new String[numGlyphs];
		int[] sids = new int[numGlyphs];
		// Offsets 0 to 2 denote predefined charsets and are handled below as an identity mapping.
		// Glyph 0 is never listed in a custom charset, so filling starts at g = 1 and sids[0]
		// stays 0.
		if (offset > 2 && numGlyphs > 0) {
			int format = data.readUInt8Value(offset);
			int p = offset + 1;
			int g = 1;
			if (format == 0) {
				for (; g < numGlyphs; g++, p += 2) {
					sids[g] = data.readUInt16(p);
				}
			} else {
				while (g < numGlyphs && p < data.length()) {
					int first = data.readUInt16(p);
					// In formats 1 and 2, nLeft counts the glyphs after the first one. For
					// example, first 100 with nLeft 2 gives SIDs (or CIDs) 100, 101 and 102.
					int nLeft = format == 1 ? data.readUInt8Value(p + 2) : data.readUInt16(p + 2);
					p += format == 1 ? 3 : 4;
					for (int i = 0; i <= nLeft && g < numGlyphs; i++) {
						sids[g++] = first + i;
					}
				}
			}
		} else {
			// predefined charsets (ISOAdobe for offset 0): glyph id i is string i
			for (int g = 0; g < numGlyphs; g++) {
				sids[g] = g;
			}
		}
		for (int g = 0; g < numGlyphs; g++) {
			// For a CID-keyed font the charset value is a CID and the glyph is named by its
			// decimal text.
			if (cidKeyed) {
				glyphByCid.put(sids[g], g);
				glyphNames[g] = String.valueOf(sids[g]);
			} else {
				glyphNames[g] = string(sids[g]);
			}
			if (!glyphByName.containsKey(glyphNames[g])) {
				glyphByName.put(glyphNames[g], g);
			}
		}
	}

	private void readEncoding(int offset) {
		// Predefined encodings are matched by name through Unicode. Each code's character in the
		// named table is looked up in unicodeMap, and codes with no matching glyph stay 0.
		if (offset == 0 || offset == 1) {
			// standard (or expert) encoding: a code maps to the glyph of the same name
			CharEncoding std = CharEncoding.forName(offset == 0 ? "StandardEncoding" : "MacExpertEncoding");
			if (std != null && std.getCharTable() != null) {
				char[] table = std.getCharTable();
				Map<Integer, Integer> byUnicode = unicodeMap();
				for (int code = 0; code < 256 && code < table.length; code++) {
					Integer g = byUnicode.get((int) table[code]);
					// Codes whose table entry is the Unicode replacement character are left
					// unmapped.
					if (g != null && table[code] != 0xFFFD) {
						codeToGlyph[code] = g;
					}
				}
			}
			return;
		}
		int format = data.readUInt8Value(offset);
		int p = offset + 1;
		// The low seven bits give the format, and the high bit flags supplements, which are
		// handled below.
		if ((format & 0x7f) == 0) {
			int nCodes = data.readUInt8Value(p++);
			// Format 0 lists one code per glyph, starting at glyph 1, since glyph 0 has no code.
			for (int g = 1; g <= nCodes && g < numGlyphs; g++) {
				codeToGlyph[data.readUInt8Value(p++)] = g;
			}
		} else {
			int nRanges = data.readUInt8Value(p++);
			int g = 1;
			for (int r = 0; r < nRanges; r++) {
				int first = data.readUInt8Value(p);
				int nLeft = data.readUInt8Value(p + 1);
				p += 2;
				for (int i = 0; i <= nLeft && g < numGlyphs; i++) {
					// Codes wrap within 0-255, so a range running past 255 cannot index outside
					// the table.
					codeToGlyph[(first + i) & 0xff] = g++;
				}
			}
		}
		// Each supplement is 3 bytes: a code and a SID. It maps an extra code to the glyph with
		// that name, so several codes can share one glyph.
		if ((format & 0x80) != 0) {
			int nSups = data.readUInt8Value(p++);
			for (int i = 0; i < nSups; i++, p += 3) {
				int code = data.readUInt8Value(p);
				Integer g = glyphByName.get(string(data.readUInt16(p + 1)));
				if (g != null) {
					codeToGlyph[code] = g;
				}
			}
		}
	}

	/** Glyph id of each Unicode value, from the glyph names. */
	private Map<Integer, Integer> unicodeMap() {
		if (glyphByUnicode == null) {
			glyphByUnicode = new HashMap<Integer, Integer>();
			for (int g = 0; g < numGlyphs; g++) {
				Integer u = glyphNames[g] == null ? null : GlyphNames.getCode(glyphNames[g]);
				// When several glyph names give the same Unicode value, the lowest glyph id wins.
				if (u != null && !glyphByUnicode.containsKey(u)) {
					glyphByUnicode.put(u, g);
				}
			}
		}
		return glyphByUnicode;
	}

	private String string(int sid) {
		// SIDs in the standard table need no String INDEX. A SID past both tables gives null, and
		// the glyph is then nameless.
		if (sid < STANDARD_STRINGS.length) {
			return STANDARD_STRINGS[sid];
		}
		int i = sid - STANDARD_STRINGS.length;
		return i < strings.size() ? strings.get(i) : null;
	}

	/** Offsets (absolute) of the items of the INDEX at pos, plus the end of the last one. */
	private int[] readIndex(int pos) {
		int count = data.readUInt16(pos);
		// An empty INDEX is only its 2-byte count, so the single entry is where the next structure
		// starts.
		if (count == 0) {
			return new int[] { pos + 2 };
		}
		int offSize = data.readUInt8Value(pos + 2);
		// INDEX offsets count from 1 at the byte before the data. For example, pos 10, count 2 and
		// offSize 1 put the offsets at 13-15 and the data at 16, so base is 15 and offset 1 lands
		// at 16.
		int base = pos + 3 + (count + 1) * offSize - 1;
		int[] offsets = new int[count + 1];
		for (int i = 0; i <= count; i++) {
			int v = 0;
			for (int b = 0; b < offSize; b++) {
				// Each offset is read big-endian over offSize bytes.
				v = (v << 8) | data.readUInt8Value(pos + 3 + i * offSize + b);
			}
			offsets[i] = base + v;
		}
		return offsets;
	}

	private static int end(int[] index) {
		return index[index.length - 1];
	}

	/**
	 * One byte array per INDEX item, read between consecutive offsets; a negative span gives an
	 * empty item.
	 */
	private List<byte[]> items(int[] index) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i + 1 < index.length; i++) {
			byte[] b = new byte[Math.max(0, index[i + 1] - index[i])];
			data.readAt(index[i], b);
			list.add(b);
		}
		return list;
	}

	/** Operands of each operator of a DICT; two-byte operators are 1200 + second byte. */
	private static Map<Integer, List<Number>> parseDict(byte[] d) {
		Map<Integer, List<Number>> dict = new HashMap<Integer, List<Number>>();
		List<Number> operands = new ArrayList<Number>();
		int p = 0;
		while (p < d.length) {
			int b0 = d[p] & 0xff;
			// Bytes 0-21 are operators. The operands gathered since the last operator are stored
			// under this one, and a repeated operator replaces the earlier list.
			if (b0 <= 21) {
				int op = b0;
				p++;
				if (b0 == 12 && p < d.length) {
					op = 1200 + (d[p++] & 0xff);
				}
				dict.put(op, operands);
				operands = new ArrayList<Number>();
			} else if (b0 == 28) {
				// The cast to short makes this 16-bit operand signed.
				operands.add((short) (((d[p + 1] & 0xff) << 8) | (d[p + 2] & 0xff)));
				p += 3;
			} else if (b0 == 29) {
				operands.add(((d[p + 1] & 0xff) << 24) | ((d[p + 2] & 0xff) << 16) | ((d[p + 3] & 0xff) << 8) | (d[p + 4] & 0xff));
				p += 5;
			} else if (b0 == 30) {
				// A real number is packed as nibbles until nibble f. For example, bytes 1e 2a 5f
				// read 2, '.', 5 and then end, giving "2.5"; an unparsable string becomes 0.
				StringBuilder sb = new StringBuilder();
				p++;
				boolean done = false;
				while (p < d.length && !done) {
					int b = d[p++] & 0xff;
					for (int nib : new int[] { b >> 4, b & 0xf }) {
						if (nib <= 9) {
							sb.append((char) ('0' + nib));
						} else if (nib == 0xa) {
							sb.append('.');
						} else if (nib == 0xb) {
							sb.append('E');
						} else if (nib == 0xc) {
							sb.append("E-");
						} else if (nib == 0xe) {
							sb.append('-');
						} else if (nib == 0xf) {
							done = true;
							break;
						}
					}
				}
				try {
					operands.add(Double.parseDouble(sb.toString()));
				} catch (NumberFormatException e) {
					operands.add(0);
				}
			} else if (b0 >= 32 && b0 <= 246) {
				// One-byte integers: 139 encodes 0, 32 encodes -107 and 246 encodes 107.
				operands.add(b0 - 139);
				p++;
			} else if (b0 >= 247 && b0 <= 250) {
				// For example, 247 followed by 0 gives 108, and 250 followed by 255 gives 1131;
				// the 251-254 branch mirrors this for negatives.
				operands.add((b0 - 247) * 256 + (d[p + 1] & 0xff) + 108);
				p += 2;
			} else if (b0 >= 251 && b0 <= 254) {
				operands.add(-(b0 - 251) * 256 - (d[p + 1] & 0xff) - 108);
				p += 2;
			} else {
				// Any other byte is skipped, so parsing continues past it.
				p++;
			}
		}
		return dict;
	}

	@Override
	public CharEncoding getMetrics() throws PDFException {
		// Built once for name-keyed fonts. Codes mapped to glyph 0 get a null name, and CID-keyed
		// fonts return null.
		if (encoding == null && !cidKeyed) {
			Vector<String> names = new Vector<String>(256);
			for (int code = 0; code < 256; code++) {
				int g = codeToGlyph[code];
				names.add(g == 0 ? null : glyphNames[g]);
			}
			encoding = new CharEncoding(names, this);
		}
		return encoding;
	}

	@Override
	public int getGlyphIndex(String name) throws IOException {
		Integer g = glyphByName.get(name);
		// Returns -1, not 0, for an unknown name, so callers can tell a missing glyph from
		// .notdef.
		return g == null ? -1 : g;
	}

	/**
	 * A CID (CID-keyed font), a byte code of the built-in encoding (symbolic) or a Unicode value
	 * to its glyph id; 0 when the font has no glyph for it.
	 */
	@Override
	public int mapCharCode(int index, boolean symbolic, boolean cid2gid) throws IOException {
		if (cidKeyed) {
			Integer g = glyphByCid.get(index);
			return g == null ? 0 : g;
		}
		if (symbolic) {
			// Symbol-area codes U+F000-U+F0FF fold to their low byte, so 0xF041 looks up code
			// 0x41.
			int code = index >= 0xF000 && index <= 0xF0FF ? index & 0xff : index;
			return code >= 0 && code < 256 ? codeToGlyph[code] : 0;
		}
		Integer g = unicodeMap().get(index);
		// Unicode lookup through glyph names comes first; codes 0-255 that have no named glyph
		// fall back to the built-in encoding.
		if (g == null && index >= 0 && index < 256) {
			return codeToGlyph[index];
		}
		return g == null ? 0 : g;
	}

	@Override
	protected GlyphPath loadGlyph(int code, boolean symbolic) throws IOException {
		// The glyph's font dictionary, which is 0 for out-of-range codes and for name-keyed fonts,
		// chooses the subroutines and width defaults.
		int fd = code >= 0 && code < numGlyphs ? glyphLocations[code].end : 0;
		CharStringDecoder decoder = createGlyphOutline(code, fd, 0);
		if (decoder == null) {
			// When no outline decoder is available, the .notdef box is drawn instead, with the
			// font's default glyph width.
			GeneralPath notdef = new GeneralPath();
			drawNotdefGlyph(notdef);
			return new GlyphPath(notdef, getGlyphWidth(), false);
		}
		GeneralPath path = new GeneralPath();
		int width = decoder.computeWidth(path, 2);
		return new GlyphPath(path, width, true);
	}

	@Override
	public Set<String> getGlyphNames() {
		// Insertion order keeps glyph id order; nameless glyphs and repeated names are left out.
		Set<String> names = new LinkedHashSet<String>();
		for (String n : glyphNames) {
			if (n != null) {
				names.add(n);
			}
		}
		return names;
	}

	@Override
	public boolean isCidKeyed() {
		return cidKeyed;
	}

	/** The CIDs of a CID-keyed font, else the ids of the glyphs that have an outline. */
	@Override
	public Set<Integer> getCodepoints() {
		if (cidKeyed) {
			// For CID-keyed fonts the result is the CIDs in ascending order rather than glyph ids.
			return new java.util.TreeSet<Integer>(glyphByCid.keySet());
		}
		return getNonEmptyGlyphs();
	}
}
