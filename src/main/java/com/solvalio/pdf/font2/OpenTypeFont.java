/*
 * Reads an sfnt-format font file, either a single font or one member of a 'ttcf' collection, and
 * extracts what a PDF writer needs: names, style, embedding rights, vertical metrics and the set
 * of mapped codepoints. readFontTables opens the file, walks the table directory and calls the
 * per-table loaders, which fill instance fields. computeFontFlags then derives the type, style,
 * permissions and 1000-unit metrics from those fields, and isSupported decides whether the font is
 * usable. Character widths load lazily: the first width query re-opens the file, reads the chosen
 * 'cmap' subtable's glyph indexes and joins them with 'hmtx' advances into a sorted table. Two
 * static values, the codepoint count and the width load time, accumulate across every instance.
 */
package com.solvalio.pdf.font2;

import com.solvalio.pdf.LocalFont;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An instance is built from a path and a collection index, and readFontTables must run before the
 * getters return real data; until then the name strings are empty, numeric fields are zero and
 * glyphMap, fontType and bounds are null.
 */
public class OpenTypeFont implements LocalFont {

	private String filePath;
	/**
	 * Position in a collection's offset array; readFontTables rejects a negative value only for
	 * 'ttcf' files, and single fonts ignore it.
	 */
	private int fontIndex = -1;
	
	/**
	 * Directory entries keyed by the four-character tag as read from the file, holding only tables
	 * with a non-zero length; the lazy width code looks up 'hmtx' and 'cmap' here after the first
	 * file handle is closed.
	 */
	private Map<String, TableRecord> tables = new HashMap<String, TableRecord>();
	
	/**
	 * Subtable formats accepted from a Unicode platform/encoding pair; getSupportedFormats returns
	 * this set itself, so a caller's change affects subtable choice for every font loaded
	 * afterwards.
	 */
	private static Set<Integer> supportedFormats = new HashSet<Integer>();
	private static Set<Integer> unicodeFormats;
	static {
		// insert all we know we can read:
		supportedFormats.add(4);
		supportedFormats.add(6);
		supportedFormats.add(12);
		supportedFormats.add(13);

		// formats accepted as a fallback from any platform and encoding:
		unicodeFormats = new HashSet<Integer>();
		unicodeFormats.add(4);
		unicodeFormats.add(12);
		unicodeFormats.add(13);
	}
	
	public static Set<Integer> getSupportedFormats() {
		return supportedFormats;
	}
	
	public static Set<Integer> getUnicodeFormats() {
		return unicodeFormats;
	}
	
	/**
	 * Static total of codepoints added by the format 4 and format 6 loaders across every font read
	 * so far; format 12 and 13 subtables do not add to it.
	 */
	public static long getCodepointCount() {
		return codepointCount;
	}
	
	/**
	 * Signatures compared against the first four bytes of the file by readFontTables; any of these
	 * four marks a single font whose table directory starts at byte 12.
	 */
	static final byte[] sfntVersion1 = new byte[] { 0, 1, 0, 0 };
	static final byte[] tagOtto = new byte[] { 'O', 'T', 'T', 'O' };
	static final byte[] tagTrue = new byte[] { 't', 'r', 'u', 'e' };
	static final byte[] tagTyp = new byte[] { 't', 'y', 'p', 0x001f };
	/**
	 * Signature of a collection, whose header lists per-font offsets instead of one table
	 * directory.
	 */
	static final byte[] tagTtcf = new byte[] { 't', 't', 'c', 'f' };
	
	/**
	 * Tags compared against the first four bytes of each 16-byte directory record in the second
	 * directory pass.
	 */
	static final byte[] tagCff = new byte[] { 'C', 'f', 'f', ' ' };
	static final byte[] tagCff2 = new byte[] { 'C', 'f', 'f', '2' };
	static final byte[] tagGlyf = new byte[] { 'g', 'l', 'y', 'f' };

	static final byte[] tagCmap = new byte[] { 'c', 'm', 'a', 'p' };
	static final byte[] tagHead = new byte[] { 'h', 'e', 'a', 'd' };

	static final byte[] tagHhea = new byte[] { 'h', 'h', 'e', 'a' };
	static final byte[] tagHmtx = new byte[] { 'h', 'm', 't', 'x' };
	static final byte[] tagLoca = new byte[] { 'l', 'o', 'c', 'a' };
	
	static final byte[] tagMaxp = new byte[] { 'm', 'a', 'x', 'p' };
	static final byte[] tagName = new byte[] { 'n', 'a', 'm', 'e' };
	static final byte[] tagPost = new byte[] { 'p', 'o', 's', 't' };
	
	static final byte[] tagVhea = new byte[] { 'v', 'h', 'e', 'a' };
	static final byte[] tagVmtx = new byte[] { 'v', 'm', 't', 'x' };
	
	static final byte[] tagOs2 = new byte[] { 'O', 'S', '/', '2' };
	
	private boolean loaded = false;
	
	// offset of the selected 'cmap' subtable: -1 until chosen, -2 if none is usable
	private long cmapOffset = -1;
	/**
	 * Codepoints covered by the selected subtable, limited to values below 0xFFFF; isSupported
	 * treats null or an empty map as unusable.
	 */
	private CmapRanges glyphMap = null;

	/**
	 * Codepoint to glyph index pairs in ascending codepoint order, filled by a read*Glyphs method
	 * during buildWidthTable and set back to null once widthTable exists.
	 */
	private Map<Integer, Integer> pendingMap = null;
	
	private static long codepointCount = 0;
	/**
	 * Set when any 'cmap' record seen before the selection loop stops uses platform 3 encoding 0,
	 * even if a different subtable is chosen.
	 */
	private boolean symbolCmap = false;

	// font flags
	private int headFlags;
	private int unitsPerEm;
	private Rectangle bounds;
	private int macStyle;
	private int hheaAscender;
	private int hheaDescender;
	private int hheaLineGap;
	private int advanceMax;
	private int hMetricCount;
	/**
	 * Rows of {codepoint, advance in 1000 units per em}; rows come out sorted by codepoint because
	 * pendingMap is a TreeMap, which getCharWidth relies on for its binary search.
	 */
	private int[][] widthTable = null;
	private int glyphCount;
	/**
	 * True only when loadName found both a family name and a full name in platform 3 records;
	 * isSupported requires it.
	 */
	private boolean hasUnicodeNames = false;
	
	private short underlinePosition;
	private short underlineThickness;
	
	// OS/2 flags
	private int fsType;
	private int fsSelection;	
	private short subscriptXSize;
	private short subscriptYSize;
	private short superscriptXSize;
	private short superscriptYSize;
	private short subscriptXOffset;
	private short subscriptYOffset;
	private short superscriptXOffset;
	private short superscriptYOffset;
	private short sxHeight;
	private short sCapHeight;
	
	private int defaultChar;
	private byte[] panose;
	public long[] glyphOffsets;
	private String vendorId;
	private short typoAscender;
	private short typoDescender;
	private short typoLineGap;
	
	private long fsTypeBytes[];
	
	/**
	 * Taken from 'OS/2' version 3 or later and scaled to 1000 units per em; computeFontFlags
	 * copies ascent into fallbackAscent while it is still 0.
	 */
	private int fallbackDescent;
	private int fallbackAscent;
	
	// font flags
	private String fontType;
	private String familyName = "";
	private String fullName = "";
	private String psName = "";
	private List<String> names = new LinkedList<String>();
	
	private boolean bold;
	private boolean italic;

	private boolean symbol;

	private boolean embeddable;
	private boolean subsettable;
	private boolean bitmapOnly;
	
	private int height;
	private int ascent;
	private int descent;
	private int lineGap;
	/**
	 * -1 means not yet computed; getMaxAdvance and getFirstAdvance test for it to trigger
	 * buildWidthTable.
	 */
	private int maxAdvance = -1;
	private int firstAdvance = -1;
	
	private boolean installedChecked = false;
	private boolean installed;
	/**
	 * Code of the first failing check in isSupported; -1 until a check has failed, and a later
	 * successful call leaves it unchanged.
	 */
	private int unsupportedReason = -1;
	
	// for informational purposes only
	private static long loadTimeMillis = 0L;

	// 'head' flags bit marking an AAT font
	private static final int FLAG_AAT = 0x0100;
	
	private static final int FLAG_ONE = 0x0001;
	private static final int FLAG_TWO = 0x0002;
	private static final int FLAG_FOUR = 0x0004;
	private static final int FLAG_EIGHT = 0x0008;
	private static final int FLAG_256 = 0x0100;
	private static final int FLAG_512 = 0x0200;
	private static final int FLAG_ONE_BIT = 0x0001;
	private static final int FLAG_32 = 0x0020;
	private static final int FLAG_512_ALT = 0x0200;
	
	/**
	 * Decoding selectors in loadName: KIND_1 for two-byte big-endian strings, KIND_0 for
	 * single-byte strings passed through ByteDecoder.
	 */
	private static final int SUBTABLE_KIND_0 = 0000;
	private static final int SUBTABLE_KIND_1 = 0001;
	private static final int SUBTABLE_KIND_3 = 0003;
	
	private static final int ENCODING_ZERO = 0;
	private static final int ENCODING_ONE = 1;
	private static final int ENCODING_THREE = 3;
	private static final int ENCODING_FOUR = 4;
	private static final int WEIGHT_ZERO = 0000;
	
	private static final int STYLE_NONE = 00;
	private static final int STYLE_ONE = 01;
	
	private static final int CMAP_FORMAT_TEN = 10;
	/**
	 * Platform and format constants used by the 'cmap' code; CMAP_FORMAT_TEN is compared against
	 * the encoding ID, not the subtable format.
	 */
	private static final int PLATFORM_ZERO = 0;
	private static final int PLATFORM_ONE = 1;
	private static final int FORMAT_FOUR = 4;
	private static final int FORMAT_SIX = 6;
	private static final int FSTYPE_MASK = 2;
	
	public OpenTypeFont(String path, int index) {
		filePath = path;
		fontIndex = index;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void setLoaded(boolean flag) {
		loaded = flag;
	}
	
	/**
	 * Returns the font count stored at byte 8 of a 'ttcf' header, -1 for a file without that
	 * signature, and 0 when opening or reading throws. Example: a collection whose bytes 8-11 are
	 * 00 00 00 04 returns 4. An opened file is closed in the finally block.
	 */
	public static long readTtcOffset(String path) throws IOException {
		RandomAccessFile raf = null;
		long result = -1;
		byte[] dword4 = new byte[4];
		byte[] header = new byte[4];
		try {
			raf = new RandomAccessFile(path, "r");
			raf.read(header);
			// only a '.ttc' collection has a value to read
			if (matchBytes(header, 0, tagTtcf, 0, 4) == 0) {
				// number of fonts in the collection
				raf.seek(8);
				raf.read(dword4);
				result = readUInt32(dword4, 0);
			} else {
				result = -1;
			}
		} catch (Exception ex) {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("%s:  msg = '%s'\n", ex.getClass().getSimpleName(), ex.getMessage());				
				ex.printStackTrace();				
			}
			result = 0;
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
		return result;
	}
	
	/**
	 * Asks AWT to resolve the full name with this font's bold and italic style, then reports
	 * whether the resolved face name is one of the names collected from the 'name' table.
	 */
	public boolean isInstalled() {
		if (!installedChecked) {
			// if not already checked if the font is installed, do it now:
			int style = FontUtils.styleFlags(isBold(), isItalic());
			String decoratedName = new Font(getFullName(), style,1).getFontName();
			if (getFontNames().contains(decoratedName)) {
				installed = true;
			} else {
				installed = false;
			}
		}
		return installed;
	}
	
	@Override
	public String getFilePath() {
		return filePath;
	}
	
	public int getFontIndex() {
		return fontIndex;
	}
	
	public String getFontType() {
		return fontType;
	}
	
	public List<String> getFontNames() {
		return names;
	}
	
	public int getFsType() {
		return fsType;
	}
	
	public boolean canEmbed() {
		return embeddable;
	}
	
	public boolean canSubset() {
		return subsettable;
	}
	
	public boolean isBitmapOnly() {
		return bitmapOnly;
	}
	
	@Override
	public boolean isBold() {
		return bold;
	}
	
	@Override
	public boolean isItalic() {
		return italic;
	}
	
	@Override
	public boolean isSymbol() {
		return symbol;
	}
	
	@Override
	public String getFullName() {
		return fullName;
	}
	
	@Override
	public String getFamilyName() {
		return familyName;
	}
	
	@Override
	public String getPSName() {
		return psName;
	}
	
	public int getDefaultChar() {
		return defaultChar;
	}
	
	public byte[] getPanose() {
		return panose;
	}
	
	public String getVendorIdString() {
		return vendorId;
	}
	
	public int getHeadFlags() {
		return headFlags;
	}
	
	public int getMacStyle() {
		return macStyle;
	}
	
	/**
	 * Null until a 'cmap' table is read; readFontTables replaces a null map with an empty one
	 * before returning normally.
	 */
	public CmapRanges getGlyphMap() {
		return glyphMap;
	}
	
	public float getHeight() {
		return height;
	}
	
	public float getAscent() {
		return ascent;
	}
	
	public float getDescent() {
		return descent;
	}
	
	public float getLineGap() {
		return lineGap;
	}
	
	/**
	 * This getter and the three below divide raw font units by unitsPerEm to give a fraction of
	 * the em; sxHeight and sCapHeight stay 0 unless 'OS/2' is version 2 or later. Because the
	 * division is in float, a zero unitsPerEm gives infinity or NaN rather than an exception.
	 */
	public float getXHeight() {
		return (float)sxHeight / (float)unitsPerEm;
	}
	
	public float getCapHeight() {
		return (float)sCapHeight / (float)unitsPerEm;
	}
	
	public float getUnderlineThickness() {
		return (float)underlineThickness / (float)unitsPerEm;
	}
	
	public float getUnderlinePosition() {
		return (float)underlinePosition / (float)unitsPerEm;
	}
	
	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Builds the width table on first use; any exception returns the 'head' bounding-box width,
	 * already scaled to 1000 units.
	 */
	public int getFirstAdvance() {
		// lazy load this functionality
		try {
			if (firstAdvance == -1) {
				buildWidthTable();
			}
		} catch (Exception ex) {
			// avoid throwing, just return a decent guess
			return bounds.width;
		}
		return firstAdvance;
	}
	
	public int getMaxAdvance() {
		// lazy load this functionality:
		try {
			if (maxAdvance == -1) {
				buildWidthTable();
			}
		} catch (Exception ex) {
			return bounds.width;
		}
		return maxAdvance;
	}
	
	public int getUnitsPerEm() {
		return unitsPerEm;
	}
	
	/**
	 * Raw advanceWidthMax from 'hhea' in font units, unlike getMaxAdvance, which is scaled to 1000
	 * units and computed from the 'hmtx' records.
	 */
	public int getAdvanceMax() {
		return advanceMax;
	}
	
	int getHheaAscender() {
		return hheaAscender;
	}
	
	int getHheaDescender() {
		return hheaDescender;
	}
	
	int getHheaLineGap() {
		return hheaLineGap;
	}
	
	int getTypoAscender() {
		return typoAscender;
	}

	int getTypoDescender() {
		return typoDescender;
	}

	int getTypoLineGap() {
		return typoLineGap;
	}
	
	public int getFallbackAscent() {
		return fallbackAscent;
	}
	
	public int getFallbackDescent() {
		return fallbackDescent;
	}
	
	/**
	 * These Dimensions hold raw 'OS/2' font units, not scaled values, with the X value as width
	 * and the Y value as height.
	 */
	public Dimension getSubscriptSize() {
		return new Dimension(subscriptXSize, subscriptYSize);
	}
	
	public Dimension getSuperscriptSize() {
		return new Dimension(superscriptXSize, superscriptYSize);
	}
	
	public Dimension getSubscriptOffset() {
		return new Dimension(subscriptXOffset, subscriptYOffset);
	}
	
	public Dimension getSuperscriptOffset() {
		return new Dimension(superscriptXOffset, superscriptYOffset);
	}

	/**
	 * Checks run in a fixed order; the first failure stores its code in unsupportedReason and
	 * returns false, so the code names only the earliest failed condition. The type test accepts
	 * only strings starting "TrueType" or "OpenType", so a "Bitmap SFNT" font fails there.
	 */
	public boolean isSupported() {
		if (glyphMap == null || glyphMap.getCharCount() == 0) {
			unsupportedReason = 1;
			return false;
		}
		if (StringUtil.isEmpty(getFamilyName())) {
			unsupportedReason = 2;
			return false;
		}
		if (!canEmbed()) {
			unsupportedReason = 103;
			return false;
		}
		if (getFamilyName().startsWith(".")) {
			unsupportedReason = 104;
			return false;
		}
		if (getFontType() == null || getFontType().isEmpty()) {
			unsupportedReason = 5;
			return false;
		}
		if (!getFontType().startsWith("TrueType") &&
				!getFontType().startsWith("OpenType")) {
			unsupportedReason = 106;
			return false;
		}
		if (!hasUnicodeNames) {
			unsupportedReason = 107;
			return false;
		}
		// fonts from the "DYNA" vendor are only accepted as MingLiU collections
		if (vendorId != null && vendorId.equals("DYNA")) {
			// Both tests are case-insensitive on the file path: the name fragment and the '.ttc'
			// extension must both be present.
			if (!(filePath.toLowerCase().contains("mingliu") && 
					filePath.toLowerCase().endsWith(".ttc"))) {
				unsupportedReason =108;
				return false;
			}
		}
		return true;
	}
	
	public int getUnsupportedReason() {
		return unsupportedReason;
	}

	/*
	 * Offset 		Size 
	 * 0			4-bytes		sfnt version              (0x00010000 or "OTTO")
	 * 4			2	 		number of tables
	 * 6			2			searchRange (unused by most rasterizers)
	 * 8			2			entrySelector (unused by most rasterizers)
	 * 10			2			rangeShift (unused by most rasterizers)
	 * 
	 */
	public boolean readFontTables() throws PDFException, IOException {
		// Any failure inside the try block, including a PDFException thrown there, is caught and
		// turned into a false return. An unrecognised signature leaves numTables at -1, which
		// trips the check below.
		RandomAccessFile raf = null;
		int numTables = -1;
		byte[] dword4 = new byte[4];
		byte[] dir12 = null;
		
		try {
			
			raf = new RandomAccessFile(filePath, "r");
			long fileLength = raf.length();
			raf.read(dword4);
			// The first four bytes are compared against the four single-font signatures; a match
			// means the table count sits at byte 4 and the directory at byte 12.
			if (matchBytes(dword4, 0, sfntVersion1, 0, 4) == 0 ||
					matchBytes(dword4, 0, tagOtto, 0, 4) == 0 ||
					matchBytes(dword4, 0, tagTrue, 0, 4) == 0 ||
					matchBytes(dword4, 0, tagTyp, 0, 4) == 0) {
				// we read this in correctly, record number of tables and skip to them
				byte[] word2 = new byte[2];
				raf.seek(4);
				raf.read(word2);
				numTables = readUInt16(word2, 0);
				// Each directory record is 16 bytes: tag, checksum, offset, length, with offsets
				// absolute within the file.
				dir12 = new byte[numTables *16];
				// read the table records:
				raf.seek(12);
				raf.read(dir12);
			} else if (matchBytes(dword4, 0, tagTtcf, 0, 4) == 0) {
				// read the table collection header:
				if (fontIndex > -1) {
					// Collection header: a font count at byte 8, then one 4-byte offset per font
					// from byte 12. Example: with 3 fonts and fontIndex 1, the offset comes from
					// bytes 16-19.
					byte[] tableOffsets = new byte[4];
					// number of fonts in the collection, followed by their offsets
					raf.seek(8);
					raf.read(tableOffsets);
					long numFonts = readUInt32(tableOffsets, 0);
					// Rejects an index past the count and a count whose offset array could not fit
					// in the file.
					if (fontIndex >= numFonts || numFonts * 4 > fileLength - 12) {
						throw new PDFException(String.format("LFI - bad index (%d) for local font read.", fontIndex));
					}
					byte[] offsetArray = new byte[(int)(numFonts * 4)];
					raf.seek(12);
					raf.read(offsetArray);
					long specificOffset = readUInt32(offsetArray, fontIndex * 4);
					// at the offset, we expect to find a regular table header
					byte[] word2 = new byte[2];
					// offset into the table:
					raf.seek(specificOffset +4);
					raf.read(word2);
					// The member font's own header has the same layout as a single font, shifted
					// by specificOffset: table count at +4, directory at +12.
					numTables = readUInt16(word2, 0);
					dir12 = new byte[numTables *16];
					// read the table records:
					raf.seek(specificOffset +12);
					raf.read(dir12);
				} else {
					throw new PDFException(String.format("LFI - bad index (%d) for local font read.", fontIndex));
				}
			}
			
			if (numTables <= 0) {
				throw new PDFException("LFI - error reading OpenType font tables.");
			}
			
			Set<String> found = new HashSet<String>();
			
			// read in the requisite tables:
			for (int i = 0; i < numTables; ++i) {
				TableRecord oneTable = new TableRecord();
				oneTable.length = readUInt32(dir12, i *16 +12);
				// Zero-length entries never enter the tables map, so later lookups treat them as
				// absent.
				if (oneTable.length != 0) {
					oneTable.tag = new String(dir12, i *16, 4, "ASCII");
					oneTable.offset = readUInt32(dir12, i *16 +8);
					// A table extending past the end of the file aborts the whole read, which then
					// returns false.
					if (oneTable.offset + oneTable.length > fileLength) {
						throw new PDFException("LFI - error reading OpenType font tables.");
					}
					tables.put(oneTable.tag, oneTable);
					
					// 'head' and 'maxp' are loaded in this first pass so unitsPerEm and glyphCount
					// are known before the second pass, whatever order the directory uses; loadOs2
					// and computeFontFlags divide by unitsPerEm.
					if (matchBytes(dir12, i *16, tagHead, 0, 4) == 0) {
						found.add("head");
						loadHead(raf, oneTable.offset, oneTable.length);
					} else if (matchBytes(dir12, i *16, tagMaxp, 0, 4) == 0) {
						found.add("maxp");
						loadMaxp(raf, oneTable.offset, oneTable.length);
					}
				}
			}

			// The second pass reads offset and length again from the raw records; each recognised
			// tag adds its name to found, which computeFontFlags uses to pick the sources for
			// style and metrics.
			for (int i = 0; i < numTables; ++i) {
				long offset = readUInt32(dir12, i *16 +8);
				long length = readUInt32(dir12, i *16 +12);
				if (length != 0) {
					if (matchBytes(dir12, i *16, tagCff, 0, 4) == 0) {
						found.add("cff ");
					} else if (matchBytes(dir12, i *16, tagCff2, 0, 4) == 0) {
						found.add("cff2");
					} else if (matchBytes(dir12, i *16, tagCmap, 0, 4) == 0) {
						found.add("cmap");
						loadCmapSubtables(raf, offset, length);
					} else if (matchBytes(dir12, i *16, tagGlyf, 0, 4) == 0) {
						found.add("glyf");
					} else if (matchBytes(dir12, i *16, tagHhea, 0, 4) == 0) {
						found.add("hhea");
						loadHhea(raf, offset, length);
					} else if (matchBytes(dir12, i *16, tagName, 0, 4) == 0) {
						found.add("name");
						loadName(raf, offset, length);
					} else if (matchBytes(dir12, i *16, tagPost, 0, 4) == 0) {
						found.add("post");
						loadPost(raf, offset, length);
					} else if (matchBytes(dir12, i *16, tagOs2, 0, 4) == 0) {
						found.add("OS/2");
						loadOs2(raf, offset, length);
					}
				}
			}
			
			computeFontFlags(found);
			
			// insurance against errors
			if (glyphMap == null) {
				glyphMap = new CmapRanges((int[])null);
			}
			
			// isSupported runs here only to feed the developer log; its result does not change the
			// true return, so callers need to call isSupported themselves.
			if (!isSupported()) {
				int reason = getUnsupportedReason();
				if (reason < 100) {
					if (LicenseValidator.isDevEnabled()){ 
						System.out.printf("Font not supported: '%s', reason = %d\n", fullName, reason);				
					}
				}
			}
		} catch (Exception ex) {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("%s:  msg = '%s'\n", ex.getClass().getSimpleName(), ex.getMessage());				
				ex.printStackTrace();				
			}
			return false;
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
		return true;
	}
	
	/**
	 * Must run after every loader, since it only reads fields they set. found lists the tables
	 * actually parsed, while tables holds every non-empty directory entry. The type comes from the
	 * first matching rule: no 'head', then 'glyf', then the CFF tags.
	 */
	private void computeFontFlags(Set<String> found) {
		if (!tables.keySet().contains("head")) {
			// required table missing:
			fontType = "Bitmap SFNT";
		} else if (tables.keySet().contains("glyf")) {
			// either 'glyf' table exists for TrueType
			fontType = "TrueType";
		} else if (tables.keySet().contains("CFF ")) {
			// or we have a CFF table
			fontType = "OpenType v1 (CFF)";
		} else if (tables.keySet().contains("CFF2")) {
			// or we have a CFF2 table
			fontType = "OpenType v2 (CFF2)";
		} else {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("Could not determine font type:  [%d] %s\n", fontIndex, filePath);				
			}
		}
		
		// report a font that is missing a 'cmap' table
		if (!tables.keySet().contains("cmap")) {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("No 'cmap' table:  [%d] %s\n", fontIndex, filePath);				
			}
		}
		
		// check special case of AAT font:
		if ((headFlags & FLAG_AAT) == FLAG_AAT) {
			fontType += " [AAT]";
		}
		
		// Style comes from 'OS/2' fsSelection when that table was parsed, else from 'head'
		// macStyle bits 0 and 1; with neither, bold and italic keep their default false.
		if (found.contains("OS/2")) {
			// bit 5: bold
			if ((fsSelection & FLAG_32) == FLAG_32) {
				bold = true;
			} else {
				bold = false;
			}
			// bit 0 or bit 9: italic
			if (	(fsSelection & FLAG_ONE) == FLAG_ONE ||
					(fsSelection & FLAG_512_ALT) == FLAG_512_ALT) {
				italic = true;
			} else {
				italic = false;
			}
		} else if (found.contains("head")) {
			// backup mechanism for OS/2 style flags
			if ((macStyle & STYLE_ONE) == STYLE_ONE) {
				bold = true;
			} else {
				bold = false;
			}
			if ((macStyle & FLAG_TWO) == FLAG_TWO) {
				italic = true;
			} else {
				italic = false;
			}
		}

		// Bits 1 to 3 of fsType hold the embedding licence; only the value 2 on its own
		// (restricted licence) clears embeddable, so fsType 0x0004 or 0x000A still counts as
		// embeddable.
		switch (fsType & 0xe) {
		case FLAG_TWO:
			embeddable = false;
			break;
		default:
			embeddable = true;
		}

		// bit 8 - no subsetting
		if ((fsType & FLAG_256) == FLAG_256 ||
			"OpenType v1 (CFF)".equals(fontType)) {
			subsettable = false;
		} else {
			subsettable = true;
		}
		// bit 9 - bitmap embedding only
		if ((fsType & FLAG_512) == FLAG_512) {
			bitmapOnly = true;
		} else {
			bitmapOnly = false;
		}
		
		// Metrics are scaled to 1000 units per em from the 'OS/2' typo values, else from 'hhea',
		// else from the 'head' bounds that loadHead already scaled. Example: typoAscender 1638,
		// typoDescender -410, typoLineGap 0 with unitsPerEm 2048 give ascent 800, descent -200.
		if (found.contains("OS/2")) {
			ascent = Math.round(1000 * typoAscender / (float)unitsPerEm);
			descent = Math.round(1000 * typoDescender / (float)unitsPerEm);
			lineGap = Math.round(1000 * typoLineGap / (float)unitsPerEm);
		} else if (found.contains("hhea")) {
			ascent = Math.round(1000 * hheaAscender / (float)unitsPerEm);
			descent = Math.round(1000 * hheaDescender / (float)unitsPerEm);
			lineGap = Math.round(1000 * hheaLineGap / (float)unitsPerEm);
		} else if (found.contains("head")) {
			// without OS/2 and hhea metrics, fall back to the 'head' bounds
			ascent = (int)Math.round(bounds.getMaxY());
			descent = (int)Math.round(bounds.getMinY());
			lineGap = 0;
		}
		// Descent is negative by font convention, hence the absolute value; the example above
		// gives height 800 + 200 + 0 = 1000.
		height = ascent + Math.abs(descent) + lineGap;
		
		if (fallbackAscent == 0) {
			fallbackAscent = ascent;
		}
		
		symbol = false;
		// a symbol 'cmap' subtable or a panose family of 5 marks a symbol font
		if (symbolCmap) {
			symbol = true;
		} else if (panose != null) {
			if (panose[0] == 0x05) {
				symbol = true;
			}
		}
	}
	
	/**
	 * Chooses one subtable and stores its offset, relative to the start of the 'cmap' table, in
	 * cmapOffset; loadCmapTable later adds the table offset back. The first record with a Unicode
	 * platform/encoding pair and a format in supportedFormats wins. Otherwise the first record of
	 * any pair whose format is in unicodeFormats is used, else cmapOffset becomes -2. Example:
	 * records (1,0 fmt 6) then (3,1 fmt 4): the first is not Unicode and format 6 is no fallback,
	 * so the second is chosen.
	 */
	private void loadCmapSubtables(RandomAccessFile raf, long base, 
			long cmapLength) throws IOException 
	{
		byte[] word2 = new byte[2];
		raf.seek(base +2);
		raf.read(word2);
		int numSubtables = readUInt16(word2, 0);
		// Each encoding record is 8 bytes: platform ID, encoding ID and a 4-byte subtable offset,
		// starting after the 4-byte 'cmap' header.
		byte[] dir8 = new byte[8 * numSubtables];
		raf.seek(base +4);
		raf.read(dir8);
		cmapOffset = -1;
		long backupOffset = -1;
		int backupFormat = -1;
		int format = -1;
		int platform;
		int encoding;
		long offset;
		String encodings = "";
		byte[] dword2 = new byte[2];
		boolean isUnicode;
		for (int i = 0; i < numSubtables; ++i) {
			platform = readUInt16(dir8, i *8 +0);
			encoding = readUInt16(dir8, i *8 +2);
			offset = readUInt32(dir8, i *8 +4);
			raf.seek(base +offset);
			raf.read(dword2);
			// Reads the format word of every subtable visited, so that a non-Unicode record can
			// still serve as the fallback.
			format = readUInt16(dword2, 0);
			// Tested before the loop can stop, but a symbol record listed after the winning record
			// is never visited.
			if (platform == 3 && encoding == ENCODING_ZERO) {
				symbolCmap = true;
			}
			isUnicode = false;
			if (platform == 3 && encoding == ENCODING_ONE) {
				isUnicode = true;
			} else if (platform == 3 && encoding == CMAP_FORMAT_TEN) {
				isUnicode = true;
			} else if (platform == PLATFORM_ZERO && encoding == ENCODING_ZERO) {
				isUnicode = true;			// Unicode 1.0
			} else if (platform == PLATFORM_ZERO && encoding == ENCODING_ONE) {
				isUnicode = true;			// Unicode 1.1
			} else if (platform == PLATFORM_ZERO && encoding == ENCODING_THREE) {
				isUnicode = true;			// Unicode 2.0+
			} else if (platform == PLATFORM_ZERO && encoding == ENCODING_FOUR) {
				isUnicode = true;			// Unicode 2.0+, full repertoire
			}
			// Only the first fallback candidate is kept; later candidates do not replace it.
			if (backupOffset == -1 && unicodeFormats.contains(format)) {
				backupOffset = offset;
				backupFormat = format;
			}
			if (!isUnicode) {
				encodings += String.format("[%d, %d] (fmt %d)  ", platform, encoding, format);
			} else if (supportedFormats.contains(format)) {
				// just break as soon as we find a valid subtable:
				cmapOffset = offset;
				break;
			} else {
				encodings += String.format("[%d, %d] (fmt %d)  ", platform, encoding, format);
			}
		}
		
		// use backup cmap subtable if we can:
		if (cmapOffset == -1) {
			if (backupOffset == -1) {
				cmapOffset = -2;
				if (LicenseValidator.isDebugEnabled()) {
					System.out.printf("'cmap' - no supported subtables (lfi) - encodings are:  %s : %s\n", filePath, encodings);			
				}
				return;
			} else {
				cmapOffset = backupOffset;
				format = backupFormat;
			}
		}
		
		// cmap table subtable dispatch:
		switch (format) {
		case 0:		// not usable for Unicode
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("ERROR - Invalid 'cmap' format for Unicode: %d in %s\n", format, filePath);			
			}
			break;
		case 2:		// not usable for Unicode
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("ERROR - Invalid 'cmap' format for Unicode: %d in %s\n", format, filePath);			
			}
			break;
		case 4:
			loadFormat4Cmap(raf, base + cmapOffset);
			break;
		case 6:
			loadFormat6Cmap(raf, base + cmapOffset);
			break;
		case 8:		// known formats that are not read
		case 10:
		case 14:
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("HOLE - Unsupported (known) 'cmap' subtable format: %d in %s\n", format, filePath);			
			}
			break;
		case 12:
			loadFormat12Cmap(raf, base + cmapOffset);
			break;
		case 13:
			loadFormat12Cmap(raf, base + cmapOffset);
			break;
		default:	// formats not known here
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("HOLE - Unsupported (unknown) 'cmap' subtable format: %d in %s\n", format, filePath);			
			}
			break;
		}
	}

	/*
	 * 'cmap' format 4:
	 *  Offset 		Size 
	 * 0			2			format        (4)
	 * 2			2	 		length        (total subtable length in bytes)
	 * 4			2 			language      (ignore)
	 * 6			2 			segCountX2    (2 * segCount)
	 * 8			2 			searchRange   (2 * 2^floor(log2(segCount)))
	 * 10			2 			entrySelector (log2(searchRange/2))
	 * 12			2 			rangeShift    (segCountX2 - searchRange)
	 * 
	 */
	private void loadFormat4Cmap(RandomAccessFile raf, long cmapOffset) throws IOException {		
		// Only the 14-byte header, the endCode array, the pad word and the startCode array are
		// read, because only codepoints are collected here. Two passes follow: the first sizes the
		// array, the second fills it, and both stop at the segment ending in 0xFFFF.
		byte[] dr14 = new byte[14];
		raf.seek(cmapOffset);
		raf.read(dr14);
		int segCountX2 = readUInt16(dr14, 6);
		
		byte[] endCodes = new byte[segCountX2];
		raf.read(endCodes);
		
		raf.read(new byte[2]);		// skip reserved pad word
		
		byte[] startCodes = new byte[segCountX2];
		raf.read(startCodes);
		
		
		// reduce to an int array:
		int count = 0;
		for (int i = 0; i < segCountX2 / 2; ++i) {
			int start = readUInt16(startCodes, i *2);
			if (start > 0xffff) {
				continue;
			}
			int end = readUInt16(endCodes, i *2);
			if (end == 0xffff) {
				break;
			}
			if (end > 0xffff) {
				end = 0xffff;
			}
			// Example: a segment from 0x20 to 0x7E adds 95 codepoints.
			count += (end - start + 1);
		}
		int[] entries = new int[count];
		
		int index = 0;
		for (int k = 0; k < segCountX2 / 2; ++k) {			
			int end = readUInt16(endCodes, k * 2); 
			if (end == 0xffff) {
				// we're done
				break;
			}
			for (int j = readUInt16(startCodes, k * 2); j <= end; ++j) {
				// Only codepoints below 0xFFFF are kept, and each one also raises the static
				// codepointCount.
				if (j < 0xffff) {
					entries[index++] = j;
					++codepointCount;
				}
			}
		}
		glyphMap = new CmapRanges(entries);
	}

	/*
	 * 'cmap' format 6:
	 *  Offset 		Size 
	 * 0			2			format        (6)
	 * 2			2	 		length        (total subtable length in bytes)
	 * 4			2 			language      (ignore)
	 * 6			2			firstCode
	 * 8			2			entryCount
	 * 
	 */
	private void loadFormat6Cmap(RandomAccessFile raf, long offset) throws IOException {
		// A format 6 subtable covers one contiguous run from firstCode. Example: firstCode 32 and
		// entryCount 95 give codepoints 32 to 126.
		byte[] dr10 = new byte[10];
		raf.seek(offset);
		raf.read(dr10);
		int firstCode = readUInt16(dr10, 6);
		int entryCount = readUInt16(dr10, 8);		
		
		int[] entries = new int[entryCount];		
		int index = 0;
		for (int j = firstCode; j < firstCode + entryCount; ++j) {
			entries[index++] = j;
			++codepointCount;
		}
		glyphMap = new CmapRanges(entries);
	}
	
	/*
	 * 'cmap' formats 12 and 13:
	 *  Offset 		Size 
	 * 0			2					format        (12 or 13)
	 * 2			2					reserved      (0)
	 * 4			4	 				length        (total subtable length in bytes)
	 * 8			4 					language      (ignore)
	 * 12			4					nGroups
	 * ...			4x3x nGroups 		record
	 * 
	 */
	private void loadFormat12Cmap(RandomAccessFile raf, long offset) throws IOException {
		// Reads the 16-byte header with the group count at byte 12. Each 12-byte group holds start
		// code, end code and start glyph; only the codes are used here.
		byte[] dr4 = new byte[16];
		raf.seek(offset);
		raf.read(dr4);
		long nGroups = readUInt32(dr4, 12);		
		// only as many group records as the file holds
		nGroups = Math.min(nGroups, Math.max(0L, (raf.length() - offset - 16) / 12));
		
		List<Integer> ints = new LinkedList<Integer>();
		
		// store the codepoints
		byte[] dr12 = new byte[12];
		long startCode, endCode;		
		for (int i = 0; i < nGroups; ++i) {
			raf.read(dr12);	
			startCode = readUInt32(dr12, 0);
			// Capping the end at 0xFFFE keeps only codepoints below 0xFFFF; a group from 0x1F600
			// to 0x1F64F ends up with its end below its start and adds nothing.
			endCode = Math.min(readUInt32(dr12, 4), 0xfffeL);
			for (long j = startCode; j <= endCode; ++j) {
				if (j < 0xffff) {
					ints.add((int)j);
				}
			}
		}
		
		int[] entries = new int[ints.size()];
		int index = 0;
		for (Integer iVal : ints) {
			entries[index++] = iVal;
		}
		
		glyphMap = new CmapRanges(entries);
	}
	
	/**
	 * Reads flags at 16, unitsPerEm at 18, the bounding box at 36 to 42 and macStyle at 44. The
	 * box is scaled to 1000 units per em; with unitsPerEm 2048, an xMin of -1024 becomes -500.
	 */
	private void loadHead(RandomAccessFile raf, long offset, long length) throws IOException {
		byte[] buffer = new byte[(int)length];
		raf.seek(offset);
		raf.read(buffer);
		headFlags = readUInt16(buffer, 16);
		unitsPerEm = readUInt16(buffer, 18);
		macStyle = readUInt16(buffer, 44);
		int xMin = Math.round(1000 * readInt16(buffer, 36) / (float)unitsPerEm);
		int yMin = Math.round(1000 * readInt16(buffer, 38) / (float)unitsPerEm);
		int xMax = Math.round(1000 * readInt16(buffer, 40) / (float)unitsPerEm);
		int yMax = Math.round(1000 * readInt16(buffer, 42) / (float)unitsPerEm);
		bounds = new Rectangle(xMin, yMin, xMax - xMin, yMax - yMin);
	}
	
	/**
	 * Ascender, descender and line gap are signed words at 4, 6 and 8; advanceWidthMax at 10 and
	 * numberOfHMetrics at 34 are unsigned. buildWidthTable uses the metric count to walk 'hmtx'.
	 */
	private void loadHhea(RandomAccessFile raf, long offset, long length) throws IOException {
		byte[] buffer = new byte[(int)length];
		raf.seek(offset);
		raf.read(buffer);
		hheaAscender = readInt16(buffer, 4);
		hheaDescender = readInt16(buffer, 6);
		hheaLineGap = readInt16(buffer, 8);
		advanceMax = readUInt16(buffer, 10);
		hMetricCount = readUInt16(buffer, 34);
	}
	
	/**
	 * Only numGlyphs, at offset 4, is read; buildWidthTable needs it to give widths to glyphs past
	 * the last long metric record.
	 */
	private void loadMaxp(RandomAccessFile raf, long offset, long length) throws IOException {
		byte[] buffer = new byte[2];
		raf.seek(offset +4);
		raf.read(buffer);
		glyphCount = readUInt16(buffer, 0);
	}
	
	/**
	 * The whole table is read into one buffer. Record i starts at 6 + 12 * i, and its string bytes
	 * start at stringOffset plus the record's own offset, both counted from the start of the
	 * table.
	 */
	private void loadName(RandomAccessFile raf, long offset, long length) throws IOException {

		boolean foundNameUnicode = false;
		boolean foundFullNameUnicode = false;
		
		int platform;
		int encoding;
		int format;
		int lang;
		int nameId;
		int length2;
		int stringOffset;
		/* 
		 * 0		2 		format
		 * 2		2 		count
		 * 4		2 		stringOffset
		 * 6*count	 		nameRecord (12 bytes each, 6 words)
		 * ...		2		platformID
		 * ...		2		encodingID
		 * ...		2		languageID
		 * ...		2		nameID
		 * ...		2		length
		 * ...		2		stringOffset
		 * ...		...		string data
		 */
		byte[] buffer = new byte[(int)length];
		raf.seek(offset);
		raf.read(buffer);
		format = readUInt16(buffer, 0);
		if (format == 1) {
			// A format 1 table is reported on standard output but still parsed with the same
			// record layout.
			System.out.println("HOLE - LFI, 'name' table with format = 1");
		}
		int count = readUInt16(buffer, 2);
		stringOffset = readUInt16(buffer, 4);
		
		// name IDs read: 1 family, 4 full name, 6 PostScript name
		Map<Integer, String> nameMap = new HashMap<Integer, String>();
		nameMap.put(1, "");
		nameMap.put(4,  "");
		nameMap.put(6,  "");
		
		for (int i = 0; i < count; ++i) {
			nameId = readUInt16(buffer, 6 + i * 12 +6);
			
			// skip the nameIDs we're not looking for:
			if (!nameMap.containsKey(nameId)) {
				continue;
			}
			platform = readUInt16(buffer, 6 + i * 12 +0);
			encoding = readUInt16(buffer, 6 + i * 12 +2);
			lang = -1;
			
			// platform 3 encodings 1 and 0
			if (platform == 3 && encoding == 1) {
				format = SUBTABLE_KIND_1;
				if (nameId == 1) {
					foundNameUnicode = true;
				} else if (nameId == 4) {
					foundFullNameUnicode = true;
				}
			} else if (platform == 3 && encoding == 0) {
				format = SUBTABLE_KIND_1;
				if (nameId == 1) {
					foundNameUnicode = true;
				} else if (nameId == 4) {
					foundFullNameUnicode = true;
				}
			} else if (platform == 0) {	// Unicode platform:
				if (encoding == ENCODING_ZERO) {
					format = SUBTABLE_KIND_1;
				} else if (encoding == ENCODING_ONE) {
					format = SUBTABLE_KIND_1;
				} else if (encoding == ENCODING_THREE) {
					format = SUBTABLE_KIND_1;
				} else {
					format = -1;
				}
			} else if (platform == 1 && encoding == WEIGHT_ZERO) {
				format = SUBTABLE_KIND_0;
			} else {
				format = -1;
			}			
			
			length2 = readUInt16(buffer, 6 + i * 12 +8);
			int strOffset = stringOffset + readUInt16(buffer, 6 + i * 12 +10);
				 
			switch (format) {
			// two-byte characters
			case SUBTABLE_KIND_1:
			{
				int j = 0;				
				char[] chars = new char[length2 /2];
				while (j < length2 /2) {
					// Each pair of bytes forms one big-endian UTF-16 code unit, e.g. 00 41 becomes
					// 'A'; a surrogate pair stays as two chars.
					chars[j] = (char)((buffer[strOffset+j*2] & 0x00ff) *256 +
										(buffer[strOffset+j*2+1] & 0x00ff));
					++j;
				}
				String name = new String(chars);
				lang = readUInt16(buffer, 6 + i * 12 +4);
				// Since && binds tighter than ||, any platform 0 record qualifies, but a platform
				// 3 record only with language 0x0409; a later qualifying record overwrites an
				// earlier one for the same ID.
				if (platform == 3 && lang == 0x0409 || platform == 0) {
					nameMap.put(nameId, name);
				}
				// stick it in the list for other following functions
				if (!names.contains(name)) {
					names.add(name);
				}
				name = name.replace(" ", "");
				if (!names.contains(name)) {
					names.add(name);
				}
				break;
			}
			// single-byte characters
			case SUBTABLE_KIND_0:
			{
				String name = "";
				int j = 0;				
				ByteDecoder decoder = ByteDecoder.getInstance();
				while (j < length2) {
					name += decoder.decode(buffer[strOffset + j]);
					++j;
				}
				lang = readUInt16(buffer, 6 + i * 12 +4);
				// Single-byte records reach nameMap only when their language ID is 0.
				if (lang == 0) {
					nameMap.put(nameId, name);
				}
				// store the extra name version:
				if (!names.contains(name)) {
					names.add(name);
				}
				name = name.replace(" ", "");
				if (!names.contains(name)) {
					names.add(name);
				}
				break;
			}
			default:
				// eat it
				break;
			}
		}
		familyName = nameMap.get(1);
		fullName = nameMap.get(4);
		psName = nameMap.get(6);
		if (psName == null) {
			psName = fullName;
		}
		
		// Both flags must be set; a font with only a Unicode family name still fails this test.
		if (foundNameUnicode && foundFullNameUnicode) {
			hasUnicodeNames = true;
		}		
	}
	  
	/**
	 * Reads underlinePosition at 8 and underlineThickness at 10, after the 4-byte version and the
	 * 4-byte italic angle; the values stay in font units and the getters divide them by
	 * unitsPerEm.
	 */
	private void loadPost(RandomAccessFile raf, long offset, long length) throws IOException {
		/*
		 * Type Name 			= Version 32/16.16 bit
		 * Fixed italicAngle 	= 32/16.16 bit
		 * FWord underlinePosition  = 16 bit
		 * FWord underlineThickness = 16 bit
		 * ...
		 */
		byte[] buffer = new byte[(int)length];
		raf.seek(offset);
		raf.read(buffer);
		underlinePosition = readInt16(buffer, 8);
		underlineThickness = readInt16(buffer, 10);
	}
	
	/*
	 * 0			2			version
	 * 2			2 			xAvgCharWidth
	 * 4			2 			usWeightClass
	 * 6			2 			usWidthClass
	 * 8			2			fsType
	 * 10			2			ySubscriptXSize
	 * 12			2			ySubscriptYSize
	 * 14			2			ySubscriptXOffset
	 * 16			2			ySubscriptYOffset
	 * 18			2			ySuperscritpXSize
	 * 20			2			ySuperscritpYSize
	 * 22			2			ySuperscriptXOffset
	 * 24			2			ySuperscriptYOffset
	 * 26			2			yStrikeoutSize
	 * 28			2			yStrikeoutPosition
	 * 30			2			sFamilyClass
	 * 32			10			panose
	 * 42			4 * 4		ulUnicodeRange
	 * 58			4 			achVendId
	 * 62			2 			fsSelection
	 * 64			2 			usFirstCharIndex
	 * 66			2 			usLastCharIndex
	 * 68 begin version 0
	 * 68			2 			sTypoAscender
	 * 70			2 			sTypoDescender
	 * 72			2 			sTypoLineGap
	 * 74 begin version 1
	 * 74			2 			usWinAscent 
	 * 76			2 			usWinDescent
	 * 78			2 			ulCodePageRange
	 * 82			2 			ulCodePageRange 
	 * 86 begin version 2
	 * 86			2 			sxHeight 
	 * 88			2 			sCapHeight 
	 * 90			2 			usDefaultChar 
	 * 92			2 			usBreakChar 
	 * 94			2 			usMaxContext
	 * 96 begin version 5
	 * 96			2 			usLowerOpticalPointSize 
	 * 98			2 			usUpperOpticalPointSize
	 */
	private void loadOs2(RandomAccessFile raf, long offset, long length) throws IOException {
		// The whole table is read, then fields are taken at the fixed offsets listed above;
		// sxHeight, sCapHeight and defaultChar are read only from version 2 on.
		byte[] buffer = new byte[(int)length];
		raf.seek(offset);
		raf.read(buffer);
		
		int version = readUInt16(buffer, 0);
		fsType = readUInt16(buffer, 8);
		subscriptXSize = readInt16(buffer, 10);
		subscriptYSize = readInt16(buffer, 12);
		subscriptXOffset = readInt16(buffer, 14);
		subscriptYOffset = readInt16(buffer, 16);
		superscriptXSize = readInt16(buffer, 18);
		superscriptYSize = readInt16(buffer, 20);
		superscriptXOffset = readInt16(buffer, 22);
		superscriptYOffset = readInt16(buffer, 24);
		if (version >= 2) {
			sxHeight = readInt16(buffer, 86);
			sCapHeight = readInt16(buffer, 88);
			defaultChar = readUInt16(buffer, 90);
		}
		// The 10 panose bytes are copied from offset 32; computeFontFlags checks the first one for
		// symbol fonts.
		panose = new byte[10];
		for (int i = 0; i < 10; ++i) {
			panose[i] = buffer[32 + i];
		}
		vendorId = "";
		// The 4 vendor bytes at offset 58 become chars one per byte, masked to 0-255 so they are
		// not sign-extended; isSupported compares the result.
		for (int i = 0; i < 4; ++i) {
			vendorId += (char)(buffer[58 + i] & 0xFF);
		}
		fsSelection = readUInt16(buffer, 62);
		typoAscender = readInt16(buffer, 68);
		typoDescender = readInt16(buffer, 70);
		typoLineGap = readInt16(buffer, 72);
		
		// For versions above 2 the signed words at 86 and 88 are scaled to 1000 units per em;
		// older tables leave both values 0.
		if (version > 2) {
			fallbackDescent = Math.round(1000 * readInt16(buffer, 86) / (float)unitsPerEm);
			fallbackAscent = Math.round(1000 * readInt16(buffer, 88) / (float)unitsPerEm);
		} else {
			fallbackDescent = 0;
			fallbackAscent = 0;
		}
	}
	
	private TableRecord getTable(String tag) {
		return tables.get(tag);
	}
	
	public static long getLoadTimeMillis() {
		return loadTimeMillis;
	}
	
	/**
	 * Builds the width table on first use, then binary-searches it by codepoint. Example: codes
	 * {32, 65, 66}, looking for 66: mid is 1 (65), so first moves to 2, and mid 2 matches.
	 */
	public int getCharWidth(int charCode) throws IOException, PDFException {
		// lazy load the widths as necessary:
		if (widthTable == null) {
			buildWidthTable();
		}
		// widthTable stays null when no usable subtable was chosen; every width is then 0.
		if (widthTable == null) {
			return 0;
		}
	    // binary search over the table sorted by character code
		
	    for (int first = 0, last = widthTable.length - 1; first <= last;) {
		    int mid = (first + last) / 2;

		    if (charCode == widthTable[mid][0]) {
		        return widthTable[mid][1];
		    }
		    if (charCode < widthTable[mid][0]) {
		        last = mid - 1;
		    } else if (charCode > widthTable[mid][0]) {
		        first = mid + 1;
		    }
	    }
	    
	    // A code missing from the table gets 0 for a newline, else the first glyph's advance, or
	    // the largest advance when that is 0.
	    int space = 0;
	    if (charCode == (int)'\n') {
	    	return space;
	    }
	    space = getFirstAdvance();
	    if (space == 0) {
	    	space = getMaxAdvance();
	    }
	    return space;
	}

	/**
	 * Returns without building anything when cmapOffset is -1 or -2. Otherwise loadCmapTable fills
	 * pendingMap, 'hmtx' is read whole, and the two are joined by glyph index.
	 */
	private void buildWidthTable() throws IOException, PDFException {
		if (cmapOffset < 0) {
			return;
		}
		long start = System.currentTimeMillis();
		TableRecord hmtx = getTable("hmtx");
		if (hmtx == null) {
			throw new PDFException("LFI - Could not find 'hmtx' table in font");
		}
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		byte[] tableData = new byte[(int)hmtx.length];
		
		// the glyph indexes of the 'cmap' subtable are loaded along with the metrics
		try {
			loadCmapTable();
			raf.seek(hmtx.offset);
			raf.read(tableData);
		} finally {
			raf.close();
		}
		// glyph index to advance width
		Map<Integer, Integer> widths = new HashMap<Integer, Integer>();
		int width = 0;
		
		maxAdvance = -1;
		// Each long metric record is 4 bytes, advance then left side bearing; only the advance is
		// scaled, e.g. 1229 with unitsPerEm 2048 gives 600. Glyph 0's advance becomes
		// firstAdvance.
		for (int i = 0; i < hMetricCount; ++i) {
			width = Math.round(1000 * readUInt16(tableData, i *4) / (float)unitsPerEm);
			if (i == 0) {
				firstAdvance = width;
			}
			if (width > maxAdvance) {
				maxAdvance = width;
			}
			if (!widths.containsKey(i)) {
				widths.put(i, width);
			}
		}
		// glyphs beyond the last metric record reuse its advance:
		int repeatCount = glyphCount - hMetricCount;
		for (int i = 0; i < repeatCount; ++i) {
			if (!widths.containsKey(hMetricCount + i)) {
				widths.put(hMetricCount + i, width);
			}
		}
		// map character codes to advances through their glyph indexes:
		widthTable = new int[pendingMap.size()][2];
		int tableOffset = 0;
		for (Map.Entry<Integer, Integer> entry : pendingMap.entrySet()) {
			widthTable[tableOffset][0] = entry.getKey();
			Integer integer = widths.get(entry.getValue());
			widthTable[tableOffset][1] = integer;
			++tableOffset;
		}
		
		pendingMap = null;
		widths = null;
		long finish = System.currentTimeMillis();
		// Adding one millisecond makes each build count for at least 1 ms in the static total.
		loadTimeMillis += (finish - start +1);
	}
	
	/**
	 * Re-reads the format word at the subtable chosen during readFontTables and dispatches to the
	 * matching glyph reader, which stores its codepoint to glyph map in pendingMap.
	 */
	private void loadCmapTable() throws IOException, PDFException {
		if (cmapOffset < 0) {
			return;
		}
		TableRecord cmap = getTable("cmap");
		if (cmap == null) {
			throw new PDFException("Could not find 'cmap' table in font");
		}
		RandomAccessFile raf = new RandomAccessFile(filePath, "r");
		byte[] word = new byte[2];
		raf.seek(cmap.offset + cmapOffset);
		raf.read(word);
		int format = readUInt16(word, 0);
		
		// cmap table subtable dispatch:
		switch (format) {
		case 0:		// not usable for Unicode
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("ERROR - Invalid 'cmap' format for Unicode: %d in %s\n", format, filePath);			
			}
			break;
		case 2:		// not usable for Unicode
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("ERROR - Invalid 'cmap' format for Unicode: %d in %s\n", format, filePath);			
			}
			break;
		case FORMAT_FOUR:
			readFormat4Glyphs(raf, cmap.offset + cmapOffset);
			break;
		case FORMAT_SIX:
			readFormat6Glyphs(raf, cmap.offset + cmapOffset);
			break;
		case 8:		// known formats that are not read
		case 10:
		case 14:
			break;
		case 12:
			readFormat12Glyphs(raf, cmap.offset + cmapOffset);
			break;
		case 13:
			readFormat12Glyphs(raf, cmap.offset + cmapOffset);
			break;
		default:	// formats not known here
			break;
		}			
		raf.close();
	}

	
	/* 
	 * 'cmap' format 4:
	 *  Offset 		Size 
	 * 0			2			format        (4)
	 * 2			2	 		length        (total subtable length in bytes)
	 * 4			2 			language      (ignore)
	 * 6			2 			segCountX2    (2 * segCount)
	 * 8			2 			searchRange   (2 * 2^floor(log2(segCount)))
	 * 10			2 			entrySelector (log2(searchRange/2))
	 * 12			2 			rangeShift    (segCountX2 - searchRange)
	 * ...			2 * segCount 		endCount[segCount]
	 * ...			2 					reservedPad (=0)
	 * ...			2 * segCount 		startCount[segCount]
	 * ...			2 * segCount 		idDelta[segCount]
	 * ...			2 * segCount 		idRangeOffset[segCount]
	 * ...			variable			glyphIdArray[variable]
	 * 
	 */	
	private void readFormat4Glyphs(RandomAccessFile raf, long cmapOffset) throws IOException 
	{
		// Reads the header, the four parallel segment arrays and the glyph ID array, whose size is
		// the subtable length minus the bytes already read. The two offsets recorded below are
		// relative to the subtable start: where the idRangeOffset array begins, and where the
		// glyph ID array begins.
		byte[] word = new byte[2];
		byte[] word14 = new byte[14];
		raf.seek(cmapOffset);
		raf.read(word14);
		int subtableLength = readUInt16(word14, 2);
		int segCountX2 = readUInt16(word14, 6);
		byte[] endCountArray = new byte[segCountX2];
		raf.read(endCountArray);
		raf.read(word);		// reservedPad
		
		byte[] startCountArray = new byte[segCountX2];
		raf.read(startCountArray);
		
		byte[] idDeltaArray = new byte[segCountX2];
		raf.read(idDeltaArray);
		
		long idRangeOffset_offset = raf.getFilePointer() - cmapOffset;
		byte[] idRangeOffsetArray = new byte[segCountX2];
		raf.read(idRangeOffsetArray);
		
		long idRangeOffset_end = raf.getFilePointer() - cmapOffset;
		// the rest of the subtable holds the glyph id array
		int glyphIdLength = subtableLength - (int)idRangeOffset_end;
		byte[] glyphIdArray = new byte[glyphIdLength];
		if (glyphIdLength > 0) {
			raf.read(glyphIdArray);
		}

		Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
		int start, end;
		short delta;
		int rangeOffset, glyphIndex;
		
		// Each segment from start to end is expanded codepoint by codepoint into the sorted map;
		// the loop stops at the segment ending in 0xFFFF.
		for (int k = 0; k < (segCountX2 /2); ++k) {
			start = readUInt16(startCountArray, k *2);
			if (start > 0xffff) {
				continue;
			}
			end = readUInt16(endCountArray, k *2);
			if (end == 0xffff) {	
				break;
			} else if (end > 0xffff) {
				end = 0xffff;
			}
			delta = readInt16(idDeltaArray, k *2);
			rangeOffset = readUInt16(idRangeOffsetArray, k *2);
			
			for (int j = start; j <= end; ++j) {
				glyphIndex = 0;
				// The format defines the glyph address as the position of idRangeOffset[k] plus
				// rangeOffset plus 2 * (j - start); subtracting idRangeOffset_end rebases it onto
				// glyphIdArray. Example: with 4 segments the arrays start at 40 and end at 48; for
				// k 1, rangeOffset 6 and j - start 2, the index is 40 + 2 + 4 + 6 - 48 = 4, the
				// third entry.
				if (rangeOffset != 0) {
					glyphIndex = readUInt16(glyphIdArray, 
							(int)(idRangeOffset_offset + k * 2 + 2 * (j - start) + rangeOffset - idRangeOffset_end));
					// The delta is added only to a non-zero glyph from the array, modulo 65536, so
					// glyph 0 stays the missing-glyph index.
					if (glyphIndex != 0) {
						glyphIndex = (glyphIndex + delta) & 0xffff;
					}
				} else {		
					// Without a range offset the glyph is the codepoint plus delta modulo 65536: j
					// 65 with delta -29 gives glyph 36.
					glyphIndex = (j + delta) & 0xffff;
				}
				map.put(j, glyphIndex);
			}
		}
		pendingMap = map;
	}
	
	/*
	 * 0			2 					format (6)
	 * 2			2 					length ... total length in bytes
	 * 4			2 					language
	 * 6			2 					firstCode
	 * 8			2 					entryCount
	 * 10			2 * entryCount 		glyphIndexArray[entryCount]
	 */
	private void readFormat6Glyphs(RandomAccessFile raf, long offset) throws IOException {
		// The glyph index array follows the 10-byte header, with entry i - firstCode belonging to
		// codepoint i; only codepoints below 0xFFFF are kept.
		byte[] word10 = new byte[10];
		raf.seek(offset);
		raf.read(word10);
		int firstCode = readUInt16(word10, 6);
		int entryCount = readUInt16(word10, 8);
		
		byte[] glyphIndexArray = new byte[2 * entryCount];
		raf.read(glyphIndexArray);
		int glyphIndex;

		Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
		for (int i = firstCode; i < firstCode + entryCount; ++i) {
			glyphIndex = readUInt16(glyphIndexArray, (i - firstCode) * 2);
			if (i < 0xffff) {
				map.put(i, glyphIndex);
			}
		}
		pendingMap = map;
	}
	
	/*
	 * 0			2 					format (12 or 13)
	 * 2			2 					reserved (0)
	 * 4			4					length ... total length in bytes
	 * 8			4 					language
	 * 12			4					nGroups
	 * ...			4x3x nGroups 		record
	 */
	private void readFormat12Glyphs(RandomAccessFile raf, long offset) throws IOException {
		// Same header and group clamp as loadFormat12Cmap, but each group also supplies its start
		// glyph. Format 12 steps the glyph once per codepoint, so a group 0x41 to 0x43 starting at
		// glyph 10 maps to 10, 11 and 12.
		byte[] buffer = new byte[16];
		raf.seek(offset);
		raf.read(buffer);
		int format = readUInt16(buffer, 0);
		long nGroups = readUInt32(buffer, 12);
		// only as many group records as the file holds
		nGroups = Math.min(nGroups, Math.max(0L, (raf.length() - offset - 16) / 12));
		
		if (format != 12 && format != 13) {
			throw new IOException("Bad format 'cmap' for load_cmap12_OD()");
		}
		long startCode, endCode;
		long startGlyphId;
		long glyphId;
		byte[] groupData = new byte[12];
		Map<Integer, Integer> groupMap = new TreeMap<Integer, Integer>();
		
		for (int i = 0; i < nGroups; ++i) {
			raf.read(groupData);
			startCode = readUInt32(groupData, 0);
			endCode = Math.min(readUInt32(groupData, 4), 0xfffeL);
			startGlyphId = readUInt32(groupData, 8);
			glyphId = startGlyphId;
			for (long j = startCode; j <= endCode; ++j) {
				if (j < 0xffff) {
					 groupMap.put((int)j, (int)glyphId);
				}
				// format 13 maps the whole group to one glyph
				if (format == 12) {
					++glyphId;
				}
			}
		}
		pendingMap = groupMap;
	}
	
	/**
	 * Returns the difference of the first pair of unequal signed bytes, or 0 when all length bytes
	 * match; callers only test for 0.
	 */
	protected static int matchBytes(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
		for (int i = 0; i < length; ++i) {
			if (a[aOffset + i] != b[bOffset + i]) {
				return a[aOffset + i] - b[bOffset + i];
			}
		}
		return 0;
	}
	
	/**
	 * Big-endian unsigned 16-bit read: bytes 01 2C give 300.
	 */
	private static int readUInt16(byte[] buffer, int offset) {
		return ((buffer[offset +0] & 0x00ff) *256 + (buffer[offset +1] & 0x00ff));
	}
	
	/**
	 * Big-endian unsigned 32-bit read built from two 16-bit halves as a long: bytes 00 01 00 00
	 * give 65536, and FF FF FF FF stays positive at 4294967295.
	 */
	private static long readUInt32(byte[] buffer, int offset) {
		return (((long)readUInt16(buffer, offset +0) << 16 & 0xffff0000) +
				 (readUInt16(buffer, offset +2) & 0x0000ffff));
	}
	
	/**
	 * Reinterprets the unsigned value as signed: bytes FF 38 give -200.
	 */
	private static short readInt16(byte[] buffer, int offset) {
		return (short)readUInt16(buffer, offset);
	}
	
	/**
	 * One table directory entry with its ASCII tag and the absolute offset and length in the file.
	 */
	private class TableRecord {
		public TableRecord() {}
		
		public String tag;
		public long offset;
		public long length;
	}

	/**
	 * The LocalFont methods here and below delegate to the matching getters.
	 */
	@Override
	public boolean isEmbeddable() {
		return canEmbed();
	}

	@Override
	public boolean isSubsettable() {
		return canSubset();
	}

	@Override
	public String fontFilePath() {
		return getFilePath();
	}
	
	/**
	 * Tests the high byte of fsSelection against one fixed value; hasVendorFlagB tests it against
	 * another.
	 */
	public boolean hasVendorFlagA() {
		if ((fsSelection & 0xff00) == 0xB200) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean hasVendorFlagB() {
		if ((fsSelection & 0xff00) == 0xB300) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the full type string, so a type carrying the " [AAT]" suffix does not count as CFF
	 * here.
	 */
	public boolean isCff() {
		if ("OpenType v1 (CFF)".equals(fontType) ||
			"OpenType v2 (CFF2)".equals(fontType)) {
			return true;
		} 
		return false;
	}
}
