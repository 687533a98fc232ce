/*
 * Parses a TrueType or OpenType font program from a FontDataSource and turns its glyph outlines
 * into Java2D paths. A static loader walks the table directory once. It records the offsets of the
 * glyf, loca, hmtx, post and vhea tables and reads head, hhea, maxp, OS/2 and name values
 * directly, but returns a separate CffFont as soon as a CFF table appears. The loca table is
 * parsed on first glyph access into glyph entries, which readGlyphBytes uses to fetch raw glyph
 * data. appendGlyphPath decodes simple glyphs into lines and quadratic curves and recurses into
 * composite components with combined transforms, while mapCharCode and getGlyphIndex resolve glyph
 * ids through a cmap built from the cmap or post table.
 */
package com.solvalio.font.desc;

import com.solvalio.font.embed.CharEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

public class TrueTypeFont extends FontProgram {

	/**
	 * Absolute offset of the glyf table in the data source; every loca-derived glyph offset is
	 * added to it in readGlyphBytes.
	 */
	private int glyfOffset;

	/**
	 * Glyph entries from the loca table, read on first use.
	 */
	private Vector<GlyphEntry> glyphEntries;

	/** Ascent and descent from hhea, or from the font box when hhea gives none. */
	private double ascent, descent;
	/** Shift of the baseline when head flag 0 says y = 0 is not the baseline. */
	private int baselineOffset;
	/**
	 * Set to 0 by parseTables.
	 */
	private int defaultGlyph;
	/**
	 * Holds the full name read from the name table, or null when the font has no name table.
	 */
	private String name;

	/**
	 * Offset and length of one glyph in the glyf table; ordered by offset.
	 */
	private static class GlyphEntry implements Comparable<GlyphEntry> {
		/**
		 * Offset relative to the start of the glyf table, taken from loca.
		 */
		int offset;
		/**
		 * Derived in readLocaTable as the distance to the next higher offset; 0 marks a glyph
		 * without outline data.
		 */
		int length;

		@Override
		public int compareTo(GlyphEntry o) {
			// Integer.compare keeps the ordering correct for large offsets where subtraction could
			// overflow.
			return Integer.compare(offset, o.offset);
		}
	}

	/**
	 * Bits of the 16-bit flag word that precedes each component of a composite glyph, tested in
	 * appendGlyphPathComponents.
	 */
	private static final int FLAG_ARG_1_AND_2_ARE_WORDS = 1 << 0;
	private static final int FLAG_ARGS_ARE_XY_VALUES = 1 << 1;
	private static final int FLAG_WE_HAVE_A_SCALE = 1 << 3;
	private static final int FLAG_MORE_COMPONENTS = 1 << 5;
	private static final int FLAG_WE_HAVE_AN_X_AND_Y_SCALE = 1 << 6;
	private static final int FLAG_WE_HAVE_A_TWO_BY_TWO = 1 << 7;
	private static final int FLAG_WE_HAVE_INSTRUCTIONS = 1 << 8;

	/**
	 * Bits of the per-point flag byte of a simple glyph; SAME_OR_POSITIVE gives the sign of a
	 * one-byte delta when the SHORT bit is set, and a zero delta when it is clear.
	 */
	private static final byte FLAG_ON_CURVE = 1 << 0;
	private static final byte FLAG_X_SHORT = 1 << 1;
	private static final byte FLAG_Y_SHORT = 1 << 2;
	private static final byte FLAG_REPEAT = 1 << 3;
	private static final byte FLAG_X_SAME_OR_POSITIVE = 1 << 4;
	private static final byte FLAG_X_SAME_FLAG = FLAG_X_SAME_OR_POSITIVE;
	private static final byte FLAG_Y_SAME_OR_POSITIVE = 1 << 5;
	private static final byte FLAG_Y_SAME_FLAG = FLAG_Y_SAME_OR_POSITIVE;

	/**
	 * Four-byte table tags, compared against the first four bytes of each 16-byte table directory
	 * record.
	 */
	static final byte[] GLYF_TAG = { 'g', 'l', 'y', 'f' };
	static final byte[] HEAD_TAG = { 'h', 'e', 'a', 'd' };
	static final byte[] HHEA_TAG = { 'h', 'h', 'e', 'a' };
	static final byte[] HMTX_TAG = { 'h', 'm', 't', 'x' };
	static final byte[] LOCA_TAG = { 'l', 'o', 'c', 'a' };
	static final byte[] CMAP_TAG = { 'c', 'm', 'a', 'p' };
	// maxp -> max profile describes the number of glyphs in the font file
	static final byte[] MAXP_TAG = { 'm', 'a', 'x', 'p' };
	static final byte[] CVT_TAG = { 'c', 'v', 't', ' ' };
	static final byte[] NAME_TAG = {'n', 'a', 'm', 'e'};
	static final byte[] CFF_TAG  = {'C', 'F', 'F', ' '};
	static final byte[] POST_TAG = { 'p', 'o', 's', 't' };
	static final byte[] OS2_TAG = { 'O', 'S', '/', '2' };
	static final byte[] VHEA_TAG = { 'v', 'h', 'e', 'a' };

	/**
	 * Name table IDs for family, full and PostScript names; boxed so they can key the Hashtable
	 * directly.
	 */
	private static final Integer NAME_ID_FAMILY = 1;
	private static final Integer NAME_ID_FULL = 4;
	private static final Integer NAME_ID_POSTSCRIPT = 6;

	/**
	 * Location of the post table; postOffset stays 0 when no non-empty post table was found, which
	 * ensureCmapTable uses to choose an empty cmap.
	 */
	private int postOffset;
	private int postLength;

	/**
	 * Flags from the head table.
	 */
	private int flags;
	/**
	 * 0 means loca holds 16-bit offsets divided by two; any other value means 32-bit offsets.
	 */
	private int indexToLocFormat;
	protected CmapTable cmapTable;
	private boolean fromCollection = false;
	
	/**
	 * Only stores the data source; nothing is read until parseTables runs.
	 */
	private TrueTypeFont(FontDataSource ds) throws FontException {
		reader = ds;
	}

	/**
	 * A standalone font file starts with its table directory at byte 0.
	 */
	public static FontProgram load(FontDataSource reader) throws FontException, IOException {
		TrueTypeFont ttf = new TrueTypeFont(reader);
		
		return ttf.parseTables(0);
	}

	/**
	 * The collection header holds the font count at byte 8 and a list of 4-byte directory offsets
	 * from byte 12; the first font whose family, full or PostScript name matches wins.
	 */
	public static FontProgram loadFromCollection(FontDataSource reader,
												 String fontName) throws FontException, IOException {
		if (fontName == null) {
			throw new FontException("Unable to load unnamed font from TTC.");
		}

		// The regex strips every hyphen and space, so "Noto Sans-Bold" becomes "NotoSansBold";
		// names read from the font get the same treatment before the case-insensitive compare.
		String targetFont = fontName.replaceAll("-| ", "");
		int numFonts = (int) reader.readUInt32(8);

		for (int i = 0; i < numFonts; i++) {
			// Directory offset of font i, e.g. i = 2 reads the entry at byte 20.
			int offset = (int) reader.readUInt32(12 + (i * 4));
			int nameOffset = findTableOffset(NAME_TAG, reader, offset);
			if (nameOffset != -1) {
				Hashtable<Integer, String> names = new Hashtable<>();
				// readNameRecords stores only IDs already present as keys, so these three entries
				// choose which names are read.
				names.put(NAME_ID_FAMILY, ""); //$NON-NLS-1$
				names.put(NAME_ID_FULL, ""); //$NON-NLS-1$
				names.put(NAME_ID_POSTSCRIPT, ""); //$NON-NLS-1$

				names = readNameRecords(names, nameOffset, reader);

				// Iterating a copied key list keeps the loop independent of the updates made to
				// the map.
				for (Integer nameKey : new ArrayList<>(names.keySet())) {
					names.put(nameKey, names.get(nameKey).replaceAll("-| ", ""));
				}

				if (targetFont.equalsIgnoreCase(names.get(NAME_ID_POSTSCRIPT)) ||
						targetFont.equalsIgnoreCase(names.get(NAME_ID_FAMILY)) ||
						targetFont.equalsIgnoreCase(names.get(NAME_ID_FULL))) {
					TrueTypeFont fnt = new TrueTypeFont(reader);
					fnt.setFromCollection(true);
					// Table offsets inside a collection are absolute, so parsing starts at this
					// font's own directory but reads tables wherever they point.
					return fnt.parseTables(offset);
				}
			}
		}

		throw new FontException("Unable to find font in TTC: " + targetFont);
	}

	private void setFromCollection(boolean fromCollection) {
		this.fromCollection = fromCollection;
	}

	@Override
	public boolean isFromCollection() {
		return fromCollection;
	}

	/**
	 * Each directory record is 16 bytes: tag, checksum, offset, length; numTables sits at byte 4
	 * and records start at byte 12. Returns the offset of the first non-empty table with the tag,
	 * or -1.
	 */
	private static int findTableOffset(byte[] tag, FontDataSource reader, int startOffset) {
		int numTables = reader.readUInt16(startOffset + 4);
		byte[] tables = new byte[numTables * 16];
		reader.readAt(startOffset + 12, tables);
		int pos = 0;

		for (int i = 0; i < numTables; i++) {
			int offset = (int) readUInt32(tables, pos + 8);
			int length = (int) readUInt32(tables, pos + 12);

			// A zero-length table is ignored even when its tag matches.
			if (length == 0) {
				// Skip empty tables.
				pos += 16;
				continue;
			}

			if (compareBytes(tables, pos, tag, 0, tag.length) == 0) {
				return offset;
			}

			pos += 16;
		}

		return -1;
	}

	/**
	 * The name table has a count at byte 2 and a string-storage offset at byte 4, then 12-byte
	 * records of platform, encoding, language, name ID, length and offset. Matching strings
	 * replace the values in the given map, which is also returned.
	 */
	private static Hashtable<Integer, String> readNameRecords(Hashtable<Integer, String> names, int offset, FontDataSource reader) {
		/* Apple BCID for the desired language */
		final int AppleEnglishLang = 0;
		/* MS LCID for the desired language */
		final int MSEnglishLang = 0x0409;

		byte[] data = new byte[6];
		byte[] entry = new byte[12];

		reader.seek(offset);
		reader.read(data);

		short count = (short) readUInt16(data, 2);
		short stringOffset = (short) readUInt16(data, 4);

		for (int i = 0; i < count; i++) {
			// Record i starts after the 6-byte header, e.g. i = 2 is read at offset + 30.
			reader.seek(offset + data.length + (i * entry.length));
			reader.read(entry);

			short platformID = (short) readUInt16(entry, 0);
			short platformEncodingID = (short) readUInt16(entry, 2);
			short languageID = (short) readUInt16(entry, 4);

			// Because && binds tighter than ||, Macintosh records are kept only for language 0,
			// Windows records only for encodings 0 or 1 with language 0x0409, and records of any
			// other platform pass.
			if ((platformID == 1) && (languageID != AppleEnglishLang)
					|| (platformID == 3)
					&& ((platformEncodingID != 0 && platformEncodingID != 1) || (languageID != MSEnglishLang))) {
				continue;
			}

			short nameID = (short) readUInt16(entry, 6);

			if (!names.containsKey((int) nameID)) {
				continue;
			}

			short nameLength = (short) readUInt16(entry, 8);
			short nameOffset = (short) readUInt16(entry, 10);

			byte[] name = new byte[nameLength];
			// String bytes live at table start plus storage offset plus the record's own offset.
			reader.seek(offset + stringOffset + nameOffset);
			reader.read(name);

			// Unicode-platform and Windows strings are decoded as UTF-16BE; Macintosh strings are
			// never stored, and other platforms use the default charset.
			if ((platformID == 0) || (platformID == 3) && ((platformEncodingID == 1) || (platformEncodingID == 0))) {
				int ch;
				int numCharacters = nameLength / 2;
				char[] characters = new char[numCharacters];
				for (int k = 0; k < numCharacters; ++k) {
					// The high byte is signed, but the char cast keeps the low 16 bits: bytes 0x00
					// 0x41 give 'A', and 0x80 0x00 give -32768, which becomes U+8000.
					ch = (name[k * 2] * 256) + (name[k * 2 + 1] & 0xFF);
					characters[k] = (char) ch;
				}
				names.put((int) nameID, new String(characters));
			} else if (platformID != 1) {
				names.put((int) nameID, new String(name));
			}
		}

		return names;
	}

	/**
	 * Count of full 4-byte (advance, left side bearing) records at the start of hmtx, read from
	 * hhea.
	 */
	private int numberOfHMetrics;
	private int hmtxOffset;
	private int locaOffset;
	private int locaLength;

	/**
	 * Vertical metrics from the OS/2 table; both descender fields are stored as negative or zero
	 * values below the baseline.
	 */
	public static class Os2Metrics {
		public final int typoAscender, typoDescender, typoLineGap;
		public final int winAscent, winDescent;

		public Os2Metrics(int typoAscender, int typoDescender, int typoLineGap,
						  int winAscent, int winDescent) {
			this.typoAscender = typoAscender;
			this.typoDescender = typoDescender;
			this.typoLineGap = typoLineGap;
			this.winAscent = winAscent;
			this.winDescent = winDescent;
		}
	}

	/**
	 * Stays null unless the font has an OS/2 table of at least 78 bytes.
	 */
	private Os2Metrics os2Metrics = null;

	/** Offset of the vhea table, or -1 when the font has no vertical metrics. */
	private int vheaOffset = -1;

	/** The offset of the vertical header (vhea) table, empty when the font has none. */
	public Optional<Integer> getVerticalHeader() {
		return vheaOffset < 0 ? Optional.empty() : Optional.of(vheaOffset);
	}

	public Os2Metrics getOs2Metrics() {
		return os2Metrics;
	}

	/**
	 * Table order in the directory matters: the head table fills ascent and descent from the
	 * bounding box only if hhea has not yet been read, and a later hhea overwrites them. A CFF
	 * table ends parsing at once. After the loop the baseline offset and loca size are fixed and
	 * glyph 0 is loaded.
	 */
	private FontProgram parseTables(int offset) throws IOException, FontException {
		int numTables = this.reader.readUInt16(offset + 4);
		byte[] tables = new byte[numTables * 16];
		this.reader.readAt(offset + 12, tables);
		int pos = 0;

		for (int i = 0; i < numTables; i++) {
			int tableOffset = (int) readUInt32(tables, pos + 8);
			int length = (int) readUInt32(tables, pos + 12);

			if (length == 0) {
				// Skip empty tables.
				pos += 16;
				continue;
			}

			if (compareBytes(tables, pos, GLYF_TAG, 0, 4) == 0) {
				this.glyfOffset = tableOffset;
			} else if (compareBytes(tables, pos, MAXP_TAG, 0, 4) == 0) {
				// numGlyphs is the 16-bit value at byte 4 of maxp.
				numGlyphs = this.reader.readUInt16(tableOffset + 4);
			} else if (compareBytes(tables, pos, HEAD_TAG, 0, 4) == 0) {
				// 54 bytes reach indexToLocFormat at byte 50; unitsPerEm is at 18, flags at 16,
				// and xMin, yMin, xMax, yMax at 36 to 42.
				byte[] head = new byte[54];
				this.reader.readAt(tableOffset, head);
				unitsPerEm = readUInt16(head, 18);
				short bboxLlx = readInt16(head, 36);
				short bboxLly = readInt16(head, 38);
				short bboxUrx = readInt16(head, 40);
				short bboxUry = readInt16(head, 42);
				// E.g. a box of -100, -200, 1000, 900 gives x = -100, y = -200, width 1100, height
				// 1100.
				fontBBox = new Rectangle(bboxLlx, bboxLly, bboxUrx - bboxLlx, bboxUry - bboxLly);

				/* Fall back to the bounding box when ascent and descent are not set yet. */
				if (ascent == 0 && descent == 0) {
					// getMaxY is y + height, i.e. yMax, and getMinY is yMin.
					ascent = fontBBox.getMaxY();
					descent = fontBBox.getMinY();
				}

				indexToLocFormat = readUInt16(head, 50);

				flags = readUInt16(head, 16);
			} else if (compareBytes(tables, pos, HHEA_TAG, 0, 4) == 0) {
				byte[] hhea = new byte[36];
				this.reader.readAt(tableOffset, hhea);

				// hhea holds ascender at byte 4, descender at byte 6 and numberOfHMetrics at byte
				// 34.
				ascent = readInt16(hhea, 4);
				descent = readInt16(hhea, 6);

				numberOfHMetrics = readUInt16(hhea, 34);
			} else if (compareBytes(tables, pos, OS2_TAG, 0, 4) == 0) {
				// 78 bytes are needed to reach usWinDescent at bytes 76 and 77.
				if (length >= 78) {
					byte[] os2 = new byte[length];
					this.reader.readAt(tableOffset, os2);

					short typoAscender = readInt16(os2, 68);
					short typoDescender = readInt16(os2, 70);
					short typoLineGap = readInt16(os2, 72);
					int winAscent = readUInt16(os2, 74);
					int winDescent = readUInt16(os2, 76);
					// A positive typoDescender is negated, e.g. 200 becomes -200; winDescent is an
					// unsigned distance, so 250 is stored as -250.
					os2Metrics = new Os2Metrics(typoAscender, typoDescender < 0 ? typoDescender : -typoDescender, typoLineGap, winAscent, -winDescent);
				}
			} else if (compareBytes(tables, pos, HMTX_TAG, 0, 4) == 0) {
				hmtxOffset = tableOffset;
			} else if (compareBytes(tables, pos, VHEA_TAG, 0, 4) == 0) {
				vheaOffset = tableOffset;
			} else if (compareBytes(tables, pos, LOCA_TAG, 0, 4) == 0) {
				locaOffset = tableOffset;
				locaLength = length;
			} else if (compareBytes(tables, pos, CMAP_TAG, 0, 4) == 0) {
				// A cmap found here is returned as is by ensureCmapTable, so the post table is
				// then not used for character mapping.
				cmapTable = new CmapTable(tableOffset, this.reader);
			} else if (compareBytes(tables, pos, CVT_TAG, 0, 4) == 0) {
				// The cvt table is not used.
			} else if (compareBytes(tables, pos, NAME_TAG, 0, 4) == 0) {

				/* Apple BCID for the desired language */
				final int AppleEnglishLang = 0;
				/* MS LCID for the desired language */
				final int MSEnglishLang = 0x0409;

				byte[] data = new byte[6];
				byte[] entry = new byte[12];
				this.reader.readAt(tableOffset, data);
				short count = (short) readUInt16(data, 2);
				short stringOffset = (short) readUInt16(data, 4);

				Hashtable<Integer, String> names = new Hashtable<>();
				names.put(NAME_ID_FAMILY, "");
				names.put(NAME_ID_FULL, "");
				names.put(NAME_ID_POSTSCRIPT, "");

				for (int j = 0; j < count; j++) {
					// Record j is read at the table start plus 6 plus j * 12.
					int entryOffset = tableOffset + data.length + (j * entry.length);

					this.reader.readAt(entryOffset, entry);

					short platformID = (short) readUInt16(entry, 0);
					short platformEncodingID = (short) readUInt16(entry, 2);
					short languageID = (short) readUInt16(entry, 4);

					if ((platformID == 1) && (languageID != AppleEnglishLang)
							|| (platformID == 3)
							&& ((platformEncodingID != 0 && platformEncodingID != 1) || (languageID != MSEnglishLang))) {
						continue;
					}

					short nameID = (short) readUInt16(entry, 6);

					if (!names.containsKey((int) nameID)) {
						continue;
					}

					short nameLength = (short) readUInt16(entry, 8);
					short nameOffset = (short) readUInt16(entry, 10);

					byte[] name = new byte[nameLength];
					this.reader.readAt(tableOffset + stringOffset + nameOffset, name);

					if ((platformID == 0)
							|| (platformID == 3)
							&& ((platformEncodingID == 1) || (platformEncodingID == 0))) {
						int ch;
						int numCharacters = nameLength / 2;
						char[] characters = new char[numCharacters];
						for (int k = 0; k < numCharacters; ++k) {
							ch = (name[k * 2] * 256) + (name[k * 2 + 1] & 0xFF);
							characters[k] = (char) ch;
						}
						names.put((int) nameID, new String(characters));
					} else if (platformID != 1) {
						names.put((int) nameID, new String(name));
					}
				}

				// Each seeded key keeps its empty value when no record matched, so these names are
				// empty rather than null once a name table was read.
				familyName = names.get(NAME_ID_FAMILY);
				fullName = names.get(NAME_ID_FULL);
				name = fullName;

				Object postscriptNameObject = names.get(NAME_ID_POSTSCRIPT);
				if (postscriptNameObject != null) {
					postScriptName = (String) postscriptNameObject;
				}

				if (postScriptName == null) {
					postScriptName = fullName;
				}
			} else if (compareBytes(tables, pos, CFF_TAG, 0, 4) == 0) {
				// The CFF outlines are handled by a separate CffFont over a slice starting at the
				// table; this object and any later tables are dropped.
				return new CffFont(this.reader.slice(tableOffset));
			} else if (compareBytes(tables, pos, POST_TAG, 0, 4) == 0) {
				this.postOffset = tableOffset;
				this.postLength = length;
			}

			pos += 16;
		}


		// A fresh cache for each parsed font, so glyph paths from another parse are never reused.
		glyphMapCache = new java.util.HashMap<Integer, GlyphPath>();

		/* Baseline offset: Height of the glyph rect below font baseline */
		/* Flags bit 0/1: Y is 0 at baseline/bottom of bounding box. */
		baselineOffset = ((flags & 1) != 0) ? (-fontBBox.y) : 0;

		// E.g. numGlyphs 100 with long format expects 404 bytes; a loca of exactly 202 bytes is
		// then treated as 404 bytes.
		if (indexToLocFormat != 0 && locaLength == (numGlyphs + 1) * 2) {
			/*
			 * The loca table is sized for short entries although the head
			 * table declares long entries; read it as long entries.
			 */
			locaLength = (numGlyphs + 1) * 4;
		}

		defaultGlyph = 0;

		// hasGlyphData triggers the loca parse, so loca is read while loading; glyph 0 supplies
		// the default outline and width, or just the hmtx width when it has no data.
		if (hasGlyphData(0)) {
			GlyphPath notdef = loadGlyph(0, false);
			glyphOutline = notdef.getPath();
			glyphWidth = notdef.getWidth();
		} else {
			glyphOutline = null;
			glyphWidth = getAdvanceWidth(0);
		}

		return this;
	}

	@Override
	public int mapCharCode(int code, boolean symbolicCode, boolean differences) throws IOException {
		// Symbolic codes are used directly as glyph ids.
		if (symbolicCode) {
			return code;
		}

		CmapTable cmapTable = ensureCmapTable();
		int glyphID = cmapTable.getGlyph(code, differences);

		// 956 is U+03BC and 181 is U+00B5; the fallback runs only when the mu maps to glyph 0 or
		// to an empty glyph.
		if (code == 956) { // GREEK SMALL LETTER MU
			// Fall back to U+00B5 MICRO SIGN if U+03BC GREEK SMALL LETTER MU has no glyph
			if (glyphID == 0 || !hasGlyphData(glyphID)) {
				glyphID = cmapTable.getGlyph(181, differences);
			}
		}

		return glyphID;
	}

	/**
	 * Built once and cached: a cmap table from the directory wins, else one derived from the post
	 * table, else an empty one.
	 */
	protected CmapTable ensureCmapTable() throws IOException {
		if (this.cmapTable != null) {
			return this.cmapTable;
		}

		if (this.postOffset != 0) {
			this.cmapTable = CmapTable.fromPostTable(this.reader, postOffset, postLength);
		} else {
			this.cmapTable = CmapTable.createEmpty();
		}

		return this.cmapTable;
	}


	@Override
	public int getGlyphIndex(String glyphName) throws IOException {
		// Glyph names are resolved by the cmap object, which is given the post table location to
		// look them up.
		return ensureCmapTable().getGlyphForName(glyphName, this.postOffset, postLength);
	}

	/**
	 * Returns false for ids at or past the number of loca entries and for zero-length glyphs such
	 * as a space.
	 */
	private boolean hasGlyphData(int glyphId) throws IOException {
		if (glyphEntries == null) {
			readLocaTable(locaOffset, locaLength);
		}

		if (glyphId >= glyphEntries.size()) {
			return false;
		}

		if (glyphEntries.get(glyphId).length == 0) {
			return false;
		}

		return true;
	}

	/**
	 * The hinting flag is not used. The starting transform scales by unitsPerEm, while
	 * appendSimpleGlyph divides each raw delta by unitsPerEm before applying it. appendGlyphPath
	 * has parsed loca before glyphEntries is read below.
	 */
	@Override
	protected GlyphPath loadGlyph(int glyphId, boolean hinting) throws IOException {
		/* AffineTransform to scale font units to 1x1 glyph space. */
		AffineTransform toGlyphSpace = new AffineTransform(unitsPerEm, 0.0, 0.0, unitsPerEm, 0.0, 0.0);

		GeneralPath path = new GeneralPath();
		appendGlyphPath(glyphId, toGlyphSpace, path);
		
		// With numGlyphs + 1 loca entries, this is true exactly for ids 0 to numGlyphs - 1.
		boolean inRange = glyphId >= 0 && glyphId < glyphEntries.size() - 1;
		return new GlyphPath(path, getAdvanceWidth(glyphId), inRange);
	}

	/**
	 * Returns null for ids past the loca entries or with zero length; otherwise reads exactly the
	 * glyph's bytes from glyf plus the entry offset.
	 */
	private byte[] readGlyphBytes(int glyphId) throws IOException {
		if (glyphEntries == null) {
			readLocaTable(locaOffset, locaLength);
		}

		if (glyphId >= glyphEntries.size()) {
			return null;
		}

		GlyphEntry glyphEntry = glyphEntries.get(glyphId);
		if (glyphEntry.length == 0) {
			return null;
		}

		byte[] glyphData = new byte[glyphEntry.length];

		int glyphDataOffset = this.glyfOffset + glyphEntry.offset;
		this.reader.readAt(glyphDataOffset, glyphData);
		return glyphData;
	}

	/**
	 * Reads the loca table and derives the offset and length of every glyph.
	 */
	private void readLocaTable(int tableOffset, int tableLength) throws IOException {
		// One more entry than glyphs: the extra entry marks where the last glyph ends.
		int n = numGlyphs + 1;

		if (n == -1) {
			if (indexToLocFormat != 0) {
				n = tableLength / 4;
			} else {
				n = tableLength / 2;
			}
		}

		// The whole table is read in one call and then decoded from memory.
		byte[] locaData = new byte[tableLength];

		this.reader.readAt(this.locaOffset, locaData);

		// glyphEntries keeps glyph-id order, while glyphs is a sorted list of the same objects, so
		// lengths set through it show up in glyphEntries.
		this.glyphEntries = new Vector<>();
		Vector<GlyphEntry> glyphs = new Vector<>();
		for (int i = 0; i < n; ++i) {
			GlyphEntry glyphEntry = new GlyphEntry();

			if (indexToLocFormat != 0) {
				glyphEntry.offset = (int) readUInt32(locaData, i * 4);
			} else {
				// Short entries store offset / 2, e.g. 0x0040 means byte 128.
				glyphEntry.offset = (readUInt16(locaData, i * 2) * 2);
			}

			this.glyphEntries.add(glyphEntry);
			glyphs.add(glyphEntry);
		}
		// Sorted by offset, the distance to the next entry is the glyph length.
		Collections.sort(glyphs);
		// E.g. sorted offsets 0, 120, 120, 300 give lengths 120, 0 and 180; equal offsets give an
		// empty glyph and the highest entry keeps length 0.
		for (int i = 0; i < n - 1; i++) {
			GlyphEntry compTo = glyphs.get(i);
			GlyphEntry compFrom = glyphs.get(i + 1);
			compTo.length = compFrom.offset - compTo.offset;
		}
	}

	/**
	 * Appends a glyph's outline to the given {@link GeneralPath}, following
	 * the components of composite glyphs recursively.
	 *
	 * @return 0 on success, a negative value for an unsupported glyph
	 */
	protected int appendGlyphPath(int glyphID, AffineTransform currentTx, GeneralPath generalPath) throws IOException {
		// Each top-level call starts with an empty set of glyphs being drawn.
		return appendGlyphPath(glyphID, currentTx, generalPath, new HashSet<Integer>());
	}

	/**
	 * The set holds only glyphs on the current recursion path; removing the id in finally lets the
	 * same glyph appear again in a sibling component, while a cycle stops at the repeat with
	 * result 0.
	 */
	private int appendGlyphPath(int glyphID, AffineTransform currentTx, GeneralPath generalPath,
			Set<Integer> activeGlyphs) throws IOException {
		// A component that refers back to a glyph still being drawn is skipped.
		if (!activeGlyphs.add(glyphID)) {
			return 0;
		}
		try {
			return appendGlyphPathComponents(glyphID, currentTx, generalPath, activeGlyphs);
		} finally {
			activeGlyphs.remove(glyphID);
		}
	}

	private int appendGlyphPathComponents(int glyphID, AffineTransform currentTx, GeneralPath generalPath,
			Set<Integer> activeGlyphs) throws IOException {
		// A glyph without data appends nothing and counts as success.
		byte[] glyphData = readGlyphBytes(glyphID);
		if (glyphData == null || glyphData.length == 0)
			return 0;

		short numberOfContours = readInt16(glyphData, 0);
		// Non-negative contour counts mean a simple glyph, -1 a composite; any other negative
		// value returns -1.
		if (numberOfContours >= 0) {
			return appendSimpleGlyph(glyphData, currentTx, generalPath, glyphID);
		} else if (numberOfContours == -1) {
			long flags;
			int offset, glyphIndex;
			// Components follow the 10-byte glyph header; each has flags and glyph index (4
			// bytes), arguments (2 or 4 bytes) and an optional 2, 4 or 8-byte transform.
			offset = 10;
			
			do {
				flags = readUInt16(glyphData, offset);
				glyphIndex = readUInt16(glyphData, offset + 2);

				offset += 4;

				AffineTransform combinedTx = new AffineTransform(currentTx);
				double dX = 0.0, dY = 0.0;
				if ((flags & FLAG_ARGS_ARE_XY_VALUES) != 0) {
					if ((flags & FLAG_ARG_1_AND_2_ARE_WORDS) != 0) {
						dX = readInt16(glyphData, offset);
						dY = readInt16(glyphData, offset + 2);
						offset += 4;
					} else {
						// Byte arguments are signed, so 0xFF moves by -1.
						dX = glyphData[offset];
						dY = glyphData[offset + 1];
						offset += 2;
					}
				} else {
					// matching point numbers instead of x,y displacement stuff
					offset += 2;
				}

				double scaleHor = 1.0, scaleVer = 1.0, scaleHorVer = 0.0, scaleVerHor = 0.0;
				if ((flags & FLAG_WE_HAVE_A_SCALE) != 0) {
					scaleHor = scaleVer = readF2Dot14(glyphData, offset);
					offset += 2;
				} else if ((flags & FLAG_WE_HAVE_AN_X_AND_Y_SCALE) != 0) {
					scaleHor = readF2Dot14(glyphData, offset);
					scaleVer = readF2Dot14(glyphData, offset + 2);
					offset += 4;
				} else if ((flags & FLAG_WE_HAVE_A_TWO_BY_TWO) != 0) {
					scaleHor = readF2Dot14(glyphData, offset);
					scaleHorVer = readF2Dot14(glyphData, offset + 2);
					scaleVerHor = readF2Dot14(glyphData, offset + 4);
					scaleVer = readF2Dot14(glyphData, offset + 6);
					offset += 8;
				}

				// concatenate makes atx1 times combinedTx, so points pass through the parent
				// transform first and then through this component's scale and offset.
				AffineTransform atx1 = new AffineTransform(scaleHor, scaleHorVer, scaleVerHor, scaleVer, dX, dY);
				atx1.concatenate(combinedTx);

				// A negative result stops the remaining components and is passed up; paths already
				// appended stay in generalPath.
				int rc = appendGlyphPath(glyphIndex, atx1, generalPath, activeGlyphs);
				if (rc < 0) {
					return rc;
				}

			} while ((flags & FLAG_MORE_COMPONENTS) != 0);
		} else {
			return -1;
		}

		return 0;
	}

	/**
	 * Reads an F2Dot14 number and returns it as a double.
	 */
	private double readF2Dot14(byte[] raw, int offset) {
		// Signed 16-bit value over 16384: 0x4000 gives 1.0, 0x2000 gives 0.5 and 0xC000 gives
		// -1.0.
		return readInt16(raw, offset) / 16384.0;
	}

	/**
	 * Reads the glyph description for simple glyphs. Simple glyphs are... any
	 * other glyph than composites.
	 */
	private int appendSimpleGlyph(byte[] bytes, AffineTransform currentTx, GeneralPath generalPath, int glyphID) {
		// Layout: 10-byte header, one end-point index per contour, instruction length and bytes,
		// then flags, x deltas and y deltas.
		final int HEADER_LEN = 10;

		if (bytes.length <= HEADER_LEN)
			return 0;

		short nContours = readInt16(bytes, 0);
		if (nContours == 0)
			return 0;

		short xMInt = readInt16(bytes, 2); // Used for simple glyph LSBs
		int endPtsOffset = HEADER_LEN;
		// The last contour's end index plus one is the point count; above 4095 points nothing is
		// drawn and 0 is returned.
		int pointCount = readUInt16(bytes, endPtsOffset + (nContours - 1) * 2) + 1;
		if (pointCount > 4095)
			return 0;

		int insLengthOffset = endPtsOffset + nContours * 2;
		// Flags begin right after the instruction bytes, whose count is the 16-bit value before
		// them.
		int flagOff = insLengthOffset + 2 + readUInt16(bytes, insLengthOffset);

		/* Find out how many X data bytes are expected; pointCount ends up holding that size. */
		int offset = flagOff;
		// pointCount starts at one byte per point and is corrected per flag run: -1 for repeated
		// x, +1 for 16-bit x. E.g. three points flagged short, same and word give 3 - 1 + 1 = 3
		// bytes.
		for (int flagsLeft = pointCount; flagsLeft > 0;) {
			byte flag = bytes[offset++];
			int reqRep = (flag & FLAG_REPEAT) == 0 ? 1 : (bytes[offset++] & 0xFF) + 1; // Repeat flag
			flagsLeft -= reqRep;

			if ((flag & FLAG_X_SHORT) == 0) { // Not a short vector for X
				if ((flag & FLAG_X_SAME_FLAG) != 0) { // Same value
					pointCount -= reqRep;
					continue;
				}
				pointCount += reqRep;
			}
		}

		// After the scan offset is the first byte of x data, and y data starts pointCount bytes
		// later.
		int xOff = offset;
		int yOff = xOff + pointCount;

		int idx = 0;
		byte flag = 0;
		int repCount = 0;

		// Shifts by the hmtx left side bearing minus xMin; this changes the caller's transform
		// object in place.
		currentTx.translate((float) (getLeftSideBearing(glyphID) - xMInt) / unitsPerEm, 0.0);

		Point2D.Float pts = new Point2D.Float(0f, 0f); // Current point
		// The running point starts at the transformed origin, so the glyph's translation is
		// applied once here.
		currentTx.transform(pts, pts);
		Point2D.Float p = new Point2D.Float(0f, 0f); // Delta to the next point
		float x0 = 0f, y0 = 0f; // First off-curve point of a contour
		float startX = 0f, startY = 0f; // Start point of a contour
		float xc = 0f, yc = 0f; // Pending control point

		for (int contourIdx = 0; contourIdx < nContours; ++contourIdx) {
			// Start-point and curve state are reset per contour, while repCount and the data
			// offsets carry over.
			boolean handledStartPoint = false;
			boolean startsOffCurve = false;
			boolean inCurve = false;

			/* Find out how many points in this contour */
			int end = readUInt16(bytes, endPtsOffset + contourIdx * 2);

			/* contourPoints is number of points in this contour */
			int contourPoints = end - idx + 1;
			for (; idx <= end; idx++) {
				// A new flag byte is read only when the previous one's repeats are used up; the
				// repeat byte counts extra uses, so 0x02 means three points.
				if (repCount == 0) {
					flag = bytes[flagOff++];
					repCount = (flag & FLAG_REPEAT) == 0 ? 1 : (bytes[flagOff++] & 0xFF) + 1;
				}

				if ((flag & FLAG_X_SHORT) != 0) { // Short vector for X
					// A short delta is an unsigned byte whose sign comes from the same-or-positive
					// bit: byte 5 with the bit clear gives -5 units.
					p.x = (float) ((flag & FLAG_X_SAME_FLAG) == 0 ? -(bytes[xOff++] & 0xFF) : bytes[xOff++] & 0xFF) / unitsPerEm;
				} else if ((flag & FLAG_X_SAME_FLAG) == 0) { // X is 16-bit
					p.x = (float) readInt16(bytes, xOff) / unitsPerEm;
					xOff += 2;
				} else { // Same value as previous
					p.x = 0f;
				}

				if ((flag & FLAG_Y_SHORT) != 0) { // Short vector for Y
					p.y = (float) ((flag & FLAG_Y_SAME_FLAG) == 0 ? -(bytes[yOff++] & 0xFF) : bytes[yOff++] & 0xFF) / unitsPerEm;
				} else if ((flag & FLAG_Y_SAME_FLAG) == 0) { // Y is 16-bit
					p.y = (float) readInt16(bytes, yOff) / unitsPerEm;
					yOff += 2;
				} else { // Same value as previous
					p.y = 0f;
				}

				// The delta goes through the full transform and the translation is subtracted
				// below, so only scale, rotation and skew act on deltas.
				currentTx.transform(p, p);

				pts.x = (float) (pts.x + (p.x - currentTx.getTranslateX()));
				pts.y = (float) (pts.y + (p.y - currentTx.getTranslateY()));

				boolean onCurve = (flag & FLAG_ON_CURVE) != 0; // Is a hard point

				// Until a start point exists, a leading off-curve point is kept as a control and
				// closing point; a second one creates the implied start midway between them.
				if (!handledStartPoint) {
					if (onCurve) { // Start point lies on-curve
						generalPath.moveTo(pts.x, pts.y);
						startX = pts.x;
						startY = pts.y;
						handledStartPoint = true;
					} else if (!startsOffCurve) {
						// Remember the first off-curve point to close the contour with it
						x0 = xc = pts.x;
						y0 = yc = pts.y;
						startsOffCurve = true;
					} else {
						// Two off-curve points: start at the implied on-curve point between them
						float ax = (xc + pts.x) / 2.0f;
						float ay = (yc + pts.y) / 2.0f;
						generalPath.moveTo(ax, ay);
						xc = pts.x;
						yc = pts.y;
						startX = ax;
						startY = ay;
						handledStartPoint = true;
						inCurve = true;
					}
				} else if (onCurve) { // On-curve
					if (inCurve) {
						generalPath.quadTo(xc, yc, pts.x, pts.y); // End curve
						inCurve = false;
					} else {
						generalPath.lineTo(pts.x, pts.y); // Line
					}
				} else if (!inCurve) {
					xc = pts.x; // Start off-curve control point
					yc = pts.y;
					inCurve = true;
				} else {
					// E.g. controls at (0,0) and (10,4) produce an implied on-curve point at
					// (5,2).
					float ax = (xc + pts.x) / 2f; // Anchor point midway
					float ay = (yc + pts.y) / 2f; // between control pts.
					generalPath.quadTo(xc, yc, ax, ay);
					xc = pts.x;
					yc = pts.y;
				}

				repCount--;
			}

			/* A contour with only one point is not drawn. */
			if (contourPoints > 1) {
				if (startsOffCurve) {
					if (inCurve) {
						generalPath.quadTo(xc, yc, (xc + x0) / 2f, (yc + y0) / 2f); // close curve
						generalPath.quadTo(x0, y0, startX, startY);
					} else if (generalPath.getCurrentPoint() != null) {
						generalPath.quadTo(x0, y0, startX, startY); // Close curve
					}
				} else if (inCurve) {
					generalPath.quadTo(xc, yc, startX, startY);
				}
				/* Only close the path if a curve has been defined */
				if (generalPath.getCurrentPoint() != null) {
					generalPath.closePath();
				}
			}

		}

		return 0;
	}

	/**
	 * Returns the left side bearing for the specified glyph.
	 */
	private int getLeftSideBearing(int glyphID) {
		// Glyphs below numberOfHMetrics read the bearing from the second half of their 4-byte
		// record.
		int lsb = 0;

		if (glyphID < numberOfHMetrics) {
			lsb = this.reader.readInt16(this.hmtxOffset + (glyphID * 4) + 2);
		} else {
			lsb = this.reader.readInt16(this.hmtxOffset + ((glyphID + numberOfHMetrics) * 2));
		}

		return lsb;
	}

	/**
	 * Looks up the glyph width in the font
	 */
	protected int getAdvanceWidth(int idx) throws IOException {

		// Glyphs past the full records share the last advance, e.g. with 50 records id 70 reads
		// record 49 at hmtx + 196.
		if (idx >= this.numberOfHMetrics) {
			idx = this.numberOfHMetrics - 1;
		}

		if (idx < this.numberOfHMetrics) {
			return this.reader.readUInt16(this.hmtxOffset + (4 * idx));
		} else {
			return this.reader.readUInt16(this.hmtxOffset + ((this.numberOfHMetrics - 1) * 4));
		}
	}
	
	@Override
	public int getGlyphCount() {
		return numGlyphs;
	}

	@Override
	public boolean isEmbedded() {
		// Always reports the program as embedded.
		return true;
	}
	
	@Override
	public CharEncoding getMetrics() throws PDFException {
		// Returns no CharEncoding for this font.
		return null;
	}

	public CmapTable getCmapTable() {
		return cmapTable;
	}

	@Override
	public Set<String> getGlyphNames() {
		LicenseValidator.rethrowIfDev(new RuntimeException("can't get charSet from a TrueType font"));
		//Do our best
		return Collections.emptySet();
	}

	/**
	 * Returns -1 while no cmap is parsed; it does not call ensureCmapTable, so a post-derived cmap
	 * counts only once built.
	 */
	public int getCmapPlatformId() {
		int asc = -1;

		if (cmapTable != null) {
			asc = cmapTable.getPlatform();
		}

		return asc;
	}

	public int getCmapEncodingId() {
		int asc = -1;

		if (cmapTable != null) {
			asc = cmapTable.getEncoding();
		}

		return asc;
	}

	/**
	 * Returns 0 when no cmap is present.
	 */
	public int charForGlyph(int glyphId) {
		int glyph = 0;
		CmapTable cmap = getCmapTable();
		if (cmap != null) {
			glyph = cmap.getCharForGlyph(glyphId);
		}
		return glyph;
	}
}
