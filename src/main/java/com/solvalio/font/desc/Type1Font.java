/*
 * Parses a Type 1 font program, in PFB, PFA or CID-keyed resource form, into glyph locations and
 * per-dictionary decoding settings, then builds glyph outlines from them on request. The
 * constructor calls parseFont, which identifies the format from the header and drives parseEntry
 * and parseKey over a PostScript token stream, switching to a decrypting lexer after eexec and
 * collecting top-level keys into a table. From that table parseFont derives the font matrix,
 * bounding box, stem widths and lenIV settings. For a CID-keyed font it then reads the CID map and
 * charstring block in loadCIDGlyphs; otherwise it keeps the charstrings that parseCharStrings
 * read, along with their code and name maps. The parsing helpers share the braceDepth, stackTop
 * and operandStack fields across calls.
 */
package com.solvalio.font.desc;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io.MetricsTable;
import com.solvalio.pdf.io.IntMap;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.GlyphNames;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Decodes Type 1 and CID-keyed Type 1 font programs.
 *
 */
public class Type1Font extends FontProgram {

	/**
	 * Stop conditions for the parse loop in parseFont: it ends once Private, CharStrings and Subrs
	 * have all been seen, or once closefile at brace depth 0 or definefont sets finished.
	 */
	private boolean privateSeen = false, charStringsSeen = false, subrsSeen = false, finished = false;
	/**
	 * One key table per font dictionary of a CID-keyed font, in FDArray order; the index read from
	 * each CID map entry selects one of them.
	 */
	private Vector<Hashtable<String, Object>> fdArray;
	/**
	 * fdBytes and gdBytes are the byte widths of the dictionary index and the glyph data offset in
	 * each CID map entry; cidCount is replaced by the CIDCount key for CID-keyed fonts and also
	 * becomes numGlyphs there.
	 */
	private int fdBytes, gdBytes, cidMapOffset, stemWidths[], cidCount = 8720;
	/**
	 * Nesting depth of { } procedures; parseKey acts on a key only at depth 0, so names inside
	 * procedures are not taken as dictionary entries.
	 */
	private int braceDepth;
	/**
	 * Number of used slots in operandStack, shared by every parseValue call; getEncodingNames and
	 * getGlyphNames reset it to 0 before parsing again.
	 */
	private int stackTop = 0;
	/**
	 * Holds the enclosing array while parseValue reads a nested one; it starts with 50 slots and
	 * doubles when full.
	 */
	@SuppressWarnings("unchecked")
	private Vector<Object> operandStack[] = new Vector[50];

	/**
	 * Dictionary keys and operators that the parser compares against lexer name and keyword
	 * values.
	 */
	private static final String FONT_BBOX_KEY = "FontBBox"; //$NON-NLS-1$
	private static final String FONT_MATRIX_KEY = "FontMatrix"; //$NON-NLS-1$
	private static final String OPEN_BRACE = "{"; //$NON-NLS-1$
	private static final String CLOSE_BRACE = "}"; //$NON-NLS-1$
	private static final String OPEN_BRACKET = "["; //$NON-NLS-1$
	private static final String CLOSE_BRACKET = "]"; //$NON-NLS-1$
	private static final String PRIVATE_KEY = "Private"; //$NON-NLS-1$
	private static final String SUBRS_KEY = "Subrs"; //$NON-NLS-1$
	private static final String LEN_IV_KEY = "lenIV"; //$NON-NLS-1$
	private static final String ENCODING_KEY = "Encoding"; //$NON-NLS-1$
	private static final String STD_VW_KEY = "StdVW"; //$NON-NLS-1$
	private static final String STD_HW_KEY = "StdHW"; //$NON-NLS-1$
	private static final String CHAR_STRINGS_KEY = "CharStrings"; //$NON-NLS-1$
	private static final String EEXEC_OP = "eexec"; //$NON-NLS-1$
	private static final String CLOSEFILE_OP = "closefile"; //$NON-NLS-1$
	private static final String CID_FONT_NAME_KEY = "CIDFontName"; //$NON-NLS-1$
	private static final String DEFINEFONT_OP = "definefont"; //$NON-NLS-1$
	private static final String FD_BYTES_KEY = "FDBytes"; //$NON-NLS-1$
	private static final String GD_BYTES_KEY = "GDBytes"; //$NON-NLS-1$
	private static final String CID_COUNT_KEY = "CIDCount"; //$NON-NLS-1$
	private static final String FD_ARRAY_KEY = "FDArray"; //$NON-NLS-1$
	private static final String SUBR_MAP_OFFSET_KEY = "SubrMapOffset"; //$NON-NLS-1$
	private static final String SD_BYTES_KEY = "SDBytes"; //$NON-NLS-1$
	private static final String SUBR_COUNT_KEY = "SubrCount"; //$NON-NLS-1$
	private static final String CID_MAP_OFFSET_KEY = "CIDMapOffset"; //$NON-NLS-1$
	private static final String FONT_NAME_KEY = "FontName"; //$NON-NLS-1$
	private static final String START_DATA_OP = "StartData"; //$NON-NLS-1$
	private static final String FULL_NAME_KEY = "FullName"; //$NON-NLS-1$
	private static final String FAMILY_NAME_KEY = "FamilyName"; //$NON-NLS-1$
	private static final String REGISTRY_KEY = "Registry"; //$NON-NLS-1$
	private static final String ORDERING_KEY = "Ordering"; //$NON-NLS-1$

	/**
	 * Built from the Encoding key for simple fonts and left null for CID-keyed ones, since only
	 * the non-CID branch of parseFont sets it.
	 */
	private CharEncoding encoding = null;

	/**
	 * Stream position just before the Encoding value; it stays 0 when no Encoding key was read,
	 * which makes getEncodingNames and getGlyphNames skip re-reading.
	 */
	private long encodingOffset;

	/** Glyph index of the .notdef glyph, -1 until the CharStrings name it. */
	private int notdefGlyph = -1;
	/** A font whose glyphs take precedence over this font's, when set. */
	private FontProgram overlay;
	/** Glyph index of each character code (simple fonts). */
	private IntMap charCodeMap;
	/** Glyph number of each glyph name: its character code, which loadGlyph takes (simple fonts). */
	private Hashtable<String, Integer> glyphNameIndex = new Hashtable<String, Integer>();
	/**
	 * Vertical extent of the font bounding box, and the shift that brings its bottom to 0: a box
	 * with y = -200 gives yOffset 200.
	 */
	private double maxY, minY;
	private int yOffset;
	private MetricsTable metrics;
	/** Per font dictionary of a CID-keyed font: offset of its subroutine map and its byte size. */
	private int[] subrMapOffsets, sdBytes;

	/**
	 * Parses the whole program from offset 0 of the source, so every field is set before any glyph
	 * is loaded.
	 */
	public Type1Font(FontDataSource source) throws FontException, IOException {
		parseFont(source, 0);
	}

	/**
	 * An outline from the overlay font wins when it returns non-null. Otherwise a CID-keyed font
	 * (fontType 0) decodes with the subroutines and lenIV setting of the dictionary that
	 * loadCIDGlyphs stored in the glyph's end field. A simple font first maps glyphNum, which is a
	 * character code, to a charstring index through charCodeMap.
	 */
	@Override
	protected GlyphPath loadGlyph(int glyphNum, boolean expand) throws IOException {
		if (overlay != null) {
			GlyphPath path = overlay.loadGlyph(glyphNum, expand);
			if (path != null)
				return path;
		}

		CharStringDecoder decoder = null;
		if (fontType == 0) {
			// CID-keyed: each glyph selects its own font dictionary
			int subrTableNum = glyphLocations[glyphNum].end;
			decoder = createGlyphOutline(glyphNum, subrTableNum, glyphCache.lengths[subrTableNum]);
		} else {
			decoder = createGlyphOutline(charCodeMap.get(glyphNum), 0, glyphCache.lengths[0]);
		}
		// No decoder means the glyph cannot be drawn. The .notdef outline is used instead: it was
		// decoded in parseFont when the font has a .notdef charstring, or is drawn here once and
		// then cached in glyphOutline.
		if (decoder == null) {
			if (glyphOutline == null) {
				glyphOutline = new GeneralPath();
				drawNotdefGlyph(glyphOutline);
			}

			return new GlyphPath(glyphOutline, glyphWidth, false);
		}

		GeneralPath path = new GeneralPath();
		// The decoder fills the path and returns the advance width; the true flag marks an outline
		// taken from the font's own charstring, unlike the false of the fallback.
		int width = decoder.computeWidth(path, fontType);

		return new GlyphPath(path, width, true);
	}

	/**
	 * Character codes are used unchanged; for simple fonts the code-to-glyph step happens in
	 * loadGlyph through charCodeMap.
	 */
	@Override
	public int mapCharCode(int code, boolean composite, boolean symbolic) throws IOException {
		return code;
	}

	/**
	 * Returns the character code that parseCharStrings stored for the name, which is the value
	 * loadGlyph expects, or -1 for an unknown name.
	 */
	@Override
	public int getGlyphIndex(String name) throws IOException {
		if (glyphNameIndex.containsKey(name))
			return glyphNameIndex.get(name).intValue();
		else
			return -1;
	}

	@Override
	public int getFaceIndex() {
		return 0;
	}

	@Override
	public CharEncoding getMetrics() throws PDFException {
		return encoding;
	}

	/**
	 * formatVersion is set to 2 only when the header matched one of the CID resource signatures.
	 */
	@Override
	public boolean isCidKeyed() {
		return formatVersion == 2;
	}

	/**
	 * A single standard stem width, stored like the entries of a StdVW array.
	 */
	private void setStemWidth(int width) {
		// Same scaling as the StdVW array branch in parseFont: a width of 2 is stored as 2 *
		// 0x00ffff.
		stemWidths = new int[] { width * 0x00ffff };
	}

	/**
	 * The source is first checked against the format signatures, then tokenized until parseEntry
	 * reports an end. After that the collected keys are turned into font fields, and finally the
	 * charstring data is located. When ptr is non-zero, reader is limited to the data from ptr
	 * onward, but the signature bytes are still read from the start of source.
	 */
	protected void parseFont(FontDataSource source, int ptr) throws FontException, IOException {
		this.reader = source;
		if (ptr != 0)
			this.reader = source.subSource(ptr);

		// Created before tokenizing because parseKey writes the Subrs table into it while parsing.
		glyphCache = new Type1PrivateDict();

		// Determine the type of this font program.
		boolean isPFB = false;
		byte b[] = new byte[64];
		source.readFully(b);
		source.seek(0);

		// A PFB file starts with a 6-byte segment header, so its PostScript signature is compared
		// at offset 6 of the first 64 bytes.
		if (compareBytes(MAGIC_PFB, 0, b, 0, MAGIC_PFB.length) == 0
				&& (compareBytes(MAGIC_PS_ADOBE_FONT, 0, b, 6, MAGIC_PS_ADOBE_FONT.length) == 0 || compareBytes(MAGIC_FONTTYPE1, 0,
						b, 6, MAGIC_FONTTYPE1.length) == 0)) {
			formatVersion = 0; // Type 1 (PFB)
			isPFB = true;
		} else if (compareBytes(MAGIC_PS_ADOBE_FONT, 0, b, 0, MAGIC_PS_ADOBE_FONT.length) == 0
				|| compareBytes(MAGIC_FONTTYPE1, 0, b, 0, MAGIC_FONTTYPE1.length) == 0) {
			formatVersion = 0; // Type 1 (PFA)
		} else if (compareBytes(MAGIC_PS_CID_RESOURCE, 0, b, 0, MAGIC_PS_CID_RESOURCE.length) == 0
				|| compareBytes(MAGIC_PS_CID_RESOURCE_30, 0, b, 0, MAGIC_PS_CID_RESOURCE_30.length) == 0) {
			formatVersion = 2; // CID-keyed
		} else {
			throw new FontException("Unrecognized font type."); //$NON-NLS-1$
		}

		fontType = 0;

		// Skips the PFB segment header so the lexer starts on PostScript text.
		if (isPFB && formatVersion == 0) {
			source.seek(ptr + 6);
		}

		PostScriptLexer lexer = new PostScriptLexer(source.openStream(), true, false);
		boolean done = false;
		// Read in the font dict
		Hashtable<String, Object> keys = new Hashtable<String, Object>();
		finished = false;

		// Each parseEntry call consumes at least one token. The loop stops on a false return, on
		// finished, at end of input, or once Private, CharStrings and Subrs have all been seen.
		while (!done && !finished && lexer.tokenType() != -1
				&& (!privateSeen || !charStringsSeen || !subrsSeen)) {
			done = !parseEntry(lexer, keys, isPFB);
		}

		// Extract the information from the keys in the font.
		Vector<?> v;
		// For a CID-keyed font the required CID keys are cast directly, so a missing key fails
		// here rather than being defaulted; the font matrix and stem widths come from the first
		// font dictionary.
		if (formatVersion == 2) {
			fontType = 0;
			cidMapOffset = ((Integer) keys.get(CID_MAP_OFFSET_KEY)).intValue();
			fdBytes = ((Integer) keys.get(FD_BYTES_KEY)).intValue();
			gdBytes = ((Integer) keys.get(GD_BYTES_KEY)).intValue();
			cidCount = ((Integer) keys.get(CID_COUNT_KEY)).intValue();
			if (cidCount < 0)
				throw new FontException("Error:BadFont"); //$NON-NLS-1$
			fdArray = (Vector<Hashtable<String, Object>>) keys.get(FD_ARRAY_KEY);

			v = (Vector<?>) keys.get(FONT_BBOX_KEY);

			Hashtable<String, Object> fd = fdArray.elementAt(0);

			Vector<?> fm = (Vector<?>) fd.get(FONT_MATRIX_KEY);
			if (fm == null)
				unitsPerEm = 1000;
			else {
				// The fourth matrix entry is the vertical scale: a FontMatrix of [0.001 0 0 0.001
				// 0 0] gives round(1 / 0.001) = 1000 units per em.
				unitsPerEm = (int) Math.round(1.0 / Math.abs(toFloat(fm.elementAt(3))));
				fontMatrix = new AffineTransform(toFloat(fm.elementAt(0)), toFloat(fm.elementAt(1)),
						toFloat(fm.elementAt(2)), toFloat(fm.elementAt(3)), toFloat(fm.elementAt(4)),
						toFloat(fm.elementAt(5)));
			}

			Object svw = fd.get(STD_VW_KEY);
			if (svw instanceof Integer) {
				setStemWidth(((Integer) svw).intValue());
			} else if (svw instanceof Vector<?>) {
				Vector<?> svwv = (Vector<?>) svw;
				stemWidths = new int[svwv.size()];
				for (int i = 0; i < stemWidths.length; i++) {
					Integer intVal = ((Integer) svwv.elementAt(i));
					stemWidths[i] = intVal.intValue() * 0x00ffff;
				}
			}
		} else {
			fontType = 1;

			v = (Vector<?>) keys.get(FONT_BBOX_KEY);

			Vector<?> fm = (Vector<?>) keys.get(FONT_MATRIX_KEY);
			if (fm == null)
				unitsPerEm = 1000;
			else {
				// Same derivation as in the CID branch, but the matrix comes from the top-level
				// dictionary.
				unitsPerEm = (int) Math.round(1.0 / Math.abs(toFloat(fm.elementAt(3))));
				fontMatrix = new AffineTransform(toFloat(fm.elementAt(0)), toFloat(fm.elementAt(1)),
						toFloat(fm.elementAt(2)), toFloat(fm.elementAt(3)), toFloat(fm.elementAt(4)),
						toFloat(fm.elementAt(5)));
			}

			Vector<?> wv = (Vector<?>) keys.get("WeightVector");
			if (wv != null) {
				glyphCache.count = wv.size();
				glyphCache.flags = new int[glyphCache.count];
				for (int i = 0; i < glyphCache.count; i++) {
					// Each weight is scaled by 65536 and truncated, so a weight of 0.25 is stored
					// as 16384. Every element must be a Float for the cast to succeed.
					glyphCache.flags[i] = (int) (((Float) wv.elementAt(i)).floatValue() * 65536.0f);
				}
			}

			Object svw = keys.get(STD_VW_KEY);
			if (svw instanceof Integer) {
				setStemWidth(((Integer) svw).intValue());
			} else if (svw instanceof Vector<?>) {
				Vector<?> svwv = (Vector<?>) svw;
				stemWidths = new int[svwv.size()];
				for (int i = 0; i < stemWidths.length; i++) {
					Integer intVal = ((Integer) svwv.elementAt(i));
					stemWidths[i] = intVal.intValue() * 0x00ffff;
				}
			}
		}

		// The bounding box must have been read at top level before Private; without it the font is
		// rejected.
		if (v == null)
			throw new FontException("Missing Font BBox");

		// FontBBox holds two corners, so width and height are differences: [-50 -200 1000 900]
		// gives x -50, y -200, width 1050 and height 1100.
		fontBBox = new Rectangle(toInt(v.elementAt(0)), toInt(v.elementAt(1)),
				toInt(v.elementAt(2)) - toInt(v.elementAt(0)), toInt(v.elementAt(3)) - toInt(v.elementAt(1)));
		maxY = fontBBox.getMaxY();
		minY = fontBBox.getMinY();

		metrics = new MetricsTable();
		yOffset = -fontBBox.y;

		// Every per-dictionary array has one slot per FDArray entry, indexed by the dictionary
		// number that loadCIDGlyphs stores for each glyph.
		if (formatVersion == 2) {
			subrMapOffsets = new int[fdArray.size()];
			sdBytes = new int[fdArray.size()];
			glyphCache.subrOffsets = new int[fdArray.size()];
			glyphCache.lengths = new int[fdArray.size()];
			glyphCache.offsets = new int[fdArray.size()];
			glyphCache.heights = new int[fdArray.size()];
			glyphCache.buffer = new int[fdArray.size()];
			glyphCache.codes = new int[fdArray.size()];
			glyphCache.widths = new int[fdArray.size()];
			glyphCache.subrTables = new CharStringTable[fdArray.size()];

			for (int i = 0; i < fdArray.size(); i++) {
				Hashtable<String, Object> font = fdArray.elementAt(i);

				subrMapOffsets[i] = ((Integer) font.get(SUBR_MAP_OFFSET_KEY)).intValue();
				sdBytes[i] = ((Integer) font.get(SD_BYTES_KEY)).intValue();

				// Optional numbers from each dictionary, read as 0 when absent.
				glyphCache.buffer[i] = getIntOrDefault(font, "defaultSidebearingX", 0);
				glyphCache.codes[i] = getIntOrDefault(font, "defaultSidebearingY", 0);
				glyphCache.offsets[i] = getIntOrDefault(font, "defaultWidthX", 0);
				glyphCache.heights[i] = getIntOrDefault(font, "defaultWidthY", 0);
				glyphCache.widths[i] = getIntOrDefault(font, "nominalWidthX", 0);

				// Per the specification the default value for lenIV is 4.
				Object obj = font.get(LEN_IV_KEY);
				// subrOffsets keeps the raw lenIV value and lengths the count passed to
				// createGlyphOutline. lenIV 4 gives 4, lenIV -1 gives 0, and a missing lenIV gives
				// 4 while subrOffsets stays 0. loadCIDGlyphs decrypts a glyph only when its raw
				// value is 0 or more.
				if (obj != null) {
					glyphCache.subrOffsets[i] = ((Integer) obj).intValue();
					if (glyphCache.subrOffsets[i] < 0)
						glyphCache.lengths[i] = 0; // Do not decrypt
					else
						glyphCache.lengths[i] = glyphCache.subrOffsets[i];
				} else
					glyphCache.lengths[i] = 4;

				// SubrCount must be present for each dictionary; it sizes the subroutine table
				// read from that dictionary's subroutine map offset.
				int subrCount = ((Integer) font.get(SUBR_COUNT_KEY)).intValue();

				glyphCache.subrTables[i] = new CharStringTable(subrMapOffsets[i], this.reader, sdBytes[i], subrCount,
						glyphCache.subrOffsets[i]);

			}

			// Must run after the loop above, since it reads subrOffsets to decide which glyphs to
			// decrypt.
			loadCIDGlyphs();
		} else {
			// Set up the private dictionary - Type 1 and MM fonts
			glyphCache.subrOffsets = new int[1];
			glyphCache.lengths = new int[1];

			// Per the specification the default value for lenIV is 4.
			Object obj = keys.get(LEN_IV_KEY);
			// Same lenIV rule as for each CID dictionary, applied once for the whole font.
			if (obj != null) {
				glyphCache.subrOffsets[0] = Math.round(((Integer) obj).intValue());
				if (glyphCache.subrOffsets[0] < 0)
					glyphCache.lengths[0] = 0; // Do not decrypt
				else
					glyphCache.lengths[0] = glyphCache.subrOffsets[0];
			} else
				glyphCache.lengths[0] = 4;

			glyphCache.buffer = new int[1];
			glyphCache.codes = new int[1];
			glyphCache.offsets = new int[1];
			glyphCache.heights = new int[1];
			glyphCache.widths = new int[1];

			glyphCache.buffer[0] = 0;
			glyphCache.codes[0] = 0;
			glyphCache.offsets[0] = 0;
			glyphCache.heights[0] = 0;
			glyphCache.widths[0] = 0;

			// A Vector holds glyph names per code from an explicit encoding array. Anything else
			// is taken as the name of a predefined encoding, so a missing Encoding key passes null
			// to CharEncoding.forName.
			obj = keys.get(ENCODING_KEY);
			if (obj instanceof Vector<?>) {
				encoding = new CharEncoding((Vector<String>) obj, this);
			} else {
				encoding = CharEncoding.forName((String) obj);
			}
		}

		// Decodes .notdef once so that loadGlyph can reuse its outline and width for glyphs that
		// cannot be decoded.
		if (notdefGlyph != -1) {
			CharStringDecoder decoder = createGlyphOutline(notdefGlyph, 0, glyphCache.lengths[0]);
			if (decoder != null) {
				glyphOutline = new GeneralPath();
				glyphWidth = decoder.computeWidth(glyphOutline, fontType);
			}
		}
	}

	/**
	 * Reads one token and reacts to it. It returns false to end the caller's loop: at end of
	 * input, on the token type 256, after StartData, or on closefile at depth 0 and definefont,
	 * which also set finished.
	 */
	@SuppressWarnings("unchecked")
	private boolean parseEntry(PostScriptLexer lexer, Hashtable<String, Object> keys, boolean isBinary)
			throws IOException, FontException {
		lexer.advance();
		switch (lexer.tokenType()) {
		case 4: // name
			parseKey(lexer, keys, lexer.nameValue(), isBinary);
			break;

		case 5: // keyword
			String val = lexer.keywordValue();
			if (val == null)
				break;
			if (val.equals(OPEN_BRACE))
				braceDepth++;
			else if (val.equals(CLOSE_BRACE))
				braceDepth--;
			else if (val.equals(EEXEC_OP)) {
				// Everything after eexec is encrypted, so the rest of the dictionary is parsed
				// from a decrypting lexer over the same source. This call returns true, and the
				// parseFont loop then stops on finished or on its other conditions.
				EexecCipher encrypted = new EexecCipher(lexer.source(), isBinary);
				PostScriptLexer decrypted = new PostScriptLexer(encrypted, true, encrypted.hexEncoded);

				while (parseEntry(decrypted, keys, isBinary) && !finished) {
					// Just keep reading
				}
				return true;
			} else if (val.equals(CLOSEFILE_OP)) {
				// A closefile inside a procedure is part of a procedure body, so only a top-level
				// one ends the font.
				if (braceDepth == 0) {
					finished = true;
					return false;
				} else {
					return true;
				}
			} else if (val.equals(DEFINEFONT_OP)) {
				finished = true;
				return false;
			} else if (val.equals(START_DATA_OP)) {
				// After StartData, reader is narrowed to the binary section that follows the
				// single separator byte. CIDMapOffset and SubrMapOffset are then read relative to
				// that section, as loadCIDGlyphs and the CharStringTable constructor use them.
				lexer.source().read(); // skip a space
				// save beginning of binary data for processed Subrs and
				// CharStrings
				reader = reader.subSource((int) lexer.source().position());
				return false;
			}
			break;

		case -1: // end of input
		case 256:
			return false;
		}
		return true;
	}

	/**
	 * Each branch handles one known key and returns, so that key's value is consumed right here.
	 * Unknown keys fall through without reading further, and their values are then read as
	 * separate tokens by later parseEntry calls.
	 */
	@SuppressWarnings("unchecked")
	private void parseKey(PostScriptLexer lexer, Hashtable<String, Object> keys, String key, boolean isBinary)
			throws IOException, FontException {
		if (braceDepth == 0 && key.equals(FONT_MATRIX_KEY) && !privateSeen) {
			Object val = parseValue(lexer);
			if (val instanceof Vector<?>)
				keys.put(FONT_MATRIX_KEY, val);
			return;
		}

		if (braceDepth == 0 && key.equals(FONT_BBOX_KEY) && !privateSeen) {
			Object val = parseValue(lexer);
			// Only a flat array is kept; an array whose first element is itself an array is
			// ignored.
			if (val instanceof Vector<?> && !(((Vector<?>) val).elementAt(0) instanceof Vector<?>))
				keys.put(FONT_BBOX_KEY, val);
			return;
		}

		// Only records that Private was seen; the entries of the private dictionary are then
		// parsed as ordinary keys. From then on FontMatrix, FontBBox and the blend keys are
		// ignored.
		if (braceDepth == 0 && key.equals(PRIVATE_KEY)) {
			privateSeen = true;
			return;
		}

		if (braceDepth == 0 && key.equals(SUBRS_KEY)) {
			// A negative lenIV read earlier means the subroutines are not encrypted, so the table
			// is built without decryption.
			boolean parse = true;
			if (keys.get(LEN_IV_KEY) != null)
				parse = StringUtil.asInt(keys.get(LEN_IV_KEY)) >= 0;
			lexer.advance();
			glyphCache.subrTables = new CharStringTable[1];
			glyphCache.subrTables[0] = new CharStringTable(lexer, parse);
			subrsSeen = true;
			return;
		}

		if (braceDepth == 0 && key.equals(LEN_IV_KEY)) {
			keys.put(LEN_IV_KEY, parseValue(lexer));
			return;
		}

		// Only the first element of the [ ] array is stored, whether it is a single integer or a
		// nested array; parseFont handles both shapes.
		if (braceDepth == 0 && (key.equals(STD_VW_KEY) || key.equals(STD_HW_KEY))) {
			Object val = parseValue(lexer);

			if (val == null)
				return;

			Object valObj = ((Vector<?>) val).elementAt(0);

			if (valObj != null && valObj instanceof Integer) {
				keys.put(key, valObj);
			} else if (valObj instanceof Vector<?>) {
				keys.put(key, valObj);
			}
			return;
		}

		if (braceDepth == 0 && key.equals(ENCODING_KEY)) {
			encodingOffset = lexer.source().position();
			Object obj = parseValue(lexer);
			if (obj instanceof String) {
				keys.put(ENCODING_KEY, obj);
			} else if (obj instanceof Vector<?>) {
				keys.put(ENCODING_KEY, obj);
			} else if (obj instanceof Integer) {
				// Integer form, for example 256 array ... dup 65 /A put ... readonly def. The
				// slots are first filled with .notdef, then each dup index name put sets one slot,
				// skipping indexes outside 0 to size - 1, until def is reached.
				int size = ((Integer) obj).intValue();
				if (size < 0)
					throw new FontException("Unrecognized font encoding."); //$NON-NLS-1$
				Vector<Object> encoding = new Vector<Object>(size);

				for (int i = 0; i < size; i++) {
					encoding.add(".notdef"); //$NON-NLS-1$
				}

				Object op = parseValue(lexer);

				while (!StringUtil.matches(op, "def")) {
					if (StringUtil.matches(op, "dup")) { //$NON-NLS-1$
						do {
							int idx = StringUtil.asInt(parseValue(lexer));
							Object glyphName = parseValue(lexer);
							if (idx >= 0 && idx < size)
								encoding.setElementAt((String) glyphName, idx);

							parseValue(lexer); // discard 'put'

							op = parseValue(lexer);
						} while (op.equals("dup")); //$NON-NLS-1$
					} else {
						op = parseValue(lexer);
					}
				}

				keys.put(ENCODING_KEY, encoding);

			} else
				throw new FontException("Unrecognized font encoding."); //$NON-NLS-1$

		}

		// Reached also after the Encoding branch above, which does not return; that is harmless
		// because the key cannot equal both.
		if (braceDepth == 0 && key.equals(CHAR_STRINGS_KEY)) {
			parseCharStrings(lexer, keys);
			return;
		}

		if (braceDepth == 0 && key.equals("WeightVector") && !privateSeen) {
			Object val = parseValue(lexer);
			if (val instanceof Vector<?>)
				keys.put("WeightVector", val);
			return;
		}

		if (braceDepth == 0 && key.equals("BlendDesignMap") && !privateSeen) {
			Object val = parseValue(lexer);
			if (val instanceof Vector<?>)
				keys.put("BlendDesignMap", val);
			return;
		}

		if (braceDepth == 0 && key.equals("BlendDesignPositions") && !privateSeen) {
			Object val = parseValue(lexer);
			if (val instanceof Vector<?>)
				keys.put("BlendDesignPositions", val);
			return;
		}

		if (braceDepth == 0 && key.equals(CID_FONT_NAME_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(CID_FONT_NAME_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(FD_BYTES_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(FD_BYTES_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(GD_BYTES_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(GD_BYTES_KEY, obj);
			return;
		}

		// FDArray has the form n array, then n dictionaries, each ending in a put at brace depth
		// 0. Each dictionary is parsed with parseEntry into its own table, and input that ends
		// before the last put is rejected.
		if (braceDepth == 0 && key.equals(FD_ARRAY_KEY)) {
			braceDepth = 0;
			lexer.advance();
			int size = lexer.intValue();
			if (size < 0)
				throw new FontException("Error:BadFont"); //$NON-NLS-1$
			lexer.advance(); // Advance past 'array' keyword.

			Hashtable<String, Object> tempFontKeys = keys;
			Vector<Hashtable<String, Object>> fontArray = new Vector<Hashtable<String, Object>>();
			for (int i = 0; i < size; i++) {
				Hashtable<String, Object> font = new Hashtable<String, Object>();
				fontArray.addElement(font);

				// Each font dictionary ends with a top-level 'put'
				do {
					parseEntry(lexer, font, isBinary);
					if (lexer.tokenType() == -1)
						throw new FontException("Error:BadFont"); //$NON-NLS-1$
				} while (!(lexer.tokenType() == 5 && braceDepth == 0
						&& "put".equals(lexer.keywordValue()))); //$NON-NLS-1$
			}

			tempFontKeys.put(FD_ARRAY_KEY, fontArray);

			return;
		}

		if (braceDepth == 0 && key.equals(SUBR_MAP_OFFSET_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(SUBR_MAP_OFFSET_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(SD_BYTES_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(SD_BYTES_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(SUBR_COUNT_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(SUBR_COUNT_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(CID_COUNT_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(CID_COUNT_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(CID_MAP_OFFSET_KEY)) {
			Object obj = parseValue(lexer);
			keys.put(CID_MAP_OFFSET_KEY, obj);
			return;
		}

		if (braceDepth == 0 && key.equals(REGISTRY_KEY)) {
			lexer.advance();
			return;
		}

		if (braceDepth == 0 && key.equals(ORDERING_KEY)) {
			lexer.advance();
			return;
		}

		// FamilyName and FullName do not return, but no later branch matches these keys, so they
		// end here as well.
		if (braceDepth == 0 && key.equals(FAMILY_NAME_KEY)) {
			lexer.advance();
			familyName = lexer.stringValue();
		}

		if (braceDepth == 0 && key.equals(FULL_NAME_KEY)) {
			lexer.advance();
			fullName = lexer.stringValue();
		}

		if (braceDepth == 0 && key.equals(FONT_NAME_KEY)) {
			lexer.advance();
			String val = lexer.stringValue();
			// The value is kept only when it starts with a slash, which is then removed; an empty
			// string would fail at charAt(0).
			if (val.charAt(0) == '/') {
				fontName = val.substring(1);
				postScriptName = fontName;
			}
			return;
		}
	}

	/**
	 * Returns a plain token as Integer, Float or String (keywords such as dup, put and def come
	 * back as strings), or an array as a Vector. An array is returned only when def or readonly
	 * follows it, otherwise null.
	 */
	private Object parseValue(PostScriptLexer lexer) throws IOException, LexerException {
		lexer.advance();

		if (lexer.tokenType() == 5) {
			// parse array
			boolean done = false;
			int depth = 0;
			Vector<Object> top = null;

			// Each [ or { saves the current array on operandStack and starts a new one. Each inner
			// ] or } adds the finished array to the saved one and makes that the current array
			// again. The outermost closing bracket sets done, and its pushed entry stays on the
			// stack.
			while (!done) {
				String val = lexer.keywordValue();
				int type = lexer.tokenType();

				if (type == 5 && (val.equals(OPEN_BRACE) || val.equals(OPEN_BRACKET))) {
					if (stackTop >= operandStack.length)
						operandStack = Arrays.copyOf(operandStack, operandStack.length * 2);
					operandStack[stackTop++] = top;
					top = new Vector<Object>(10);
					depth++;
				} else if (type == 5 && (val.equals(CLOSE_BRACE) || val.equals(CLOSE_BRACKET))) {
					if (depth == 1)
						done = true;
					else {
						Vector<Object> v = operandStack[--stackTop];
						v.addElement(top);
						top = v;
						depth--;
					}
				} else {
					// A keyword other than a bracket as the first token is returned by itself,
					// which is how callers read operators such as dup and def.
					if (top == null) // it's a token, not an array
						return readToken(lexer);

					top.addElement(readToken(lexer));
				}
				// Advances once more after the closing bracket, so the token after the array is
				// examined below.
				lexer.advance();
			}

			int type = lexer.tokenType();
			String val = lexer.keywordValue();

			if (type == 5 && (val.equals("def") || val.equals("readonly"))) //$NON-NLS-1$ //$NON-NLS-2$
				return top;
			else
				return null;
		}

		// It's a simple token
		return readToken(lexer);
	}

	/**
	 * Converts the lexer's current token to a Java value by token type; end of input and unlisted
	 * types give null.
	 */
	private Object readToken(PostScriptLexer lexer) {
		Object obj = null;
		switch (lexer.tokenType()) {
		case -1: // end of input
			break;
		case 1: // string
			obj = lexer.stringValue();
			break;
		case 2: // integer
			obj = Integer.valueOf(lexer.intValue());
			break;
		case 3: // float
			obj = Float.valueOf(lexer.floatValue());
			break;
		case 4: // name
			obj = lexer.nameValue();
			break;
		case 5: // keyword
			obj = lexer.keywordValue();
			break;
		}
		return obj;
	}

	/**
	 * Numbers in font arrays come as either Float or Integer; any other type fails the Integer
	 * cast.
	 */
	private float toFloat(Object obj) {
		if (obj instanceof Float)
			return ((Float) obj).floatValue();
		else
			return ((Integer) obj).intValue();
	}

	/**
	 * Expects n dict dup begin, then n entries of the form /name length RD binary ND, and stops
	 * early at end. It quietly returns when the count or dict keyword is missing, which leaves
	 * charStringsSeen false.
	 */
	@SuppressWarnings("unchecked")
	private void parseCharStrings(PostScriptLexer lexer, Hashtable<String, Object> keys) throws IOException,
			FontException {
		lexer.advance();
		if (lexer.tokenType() != 2)
			return;
		numGlyphs = lexer.intValue();
		if (numGlyphs < 0)
			throw new FontException("Error:BadFont"); //$NON-NLS-1$
		lexer.advance();
		if (lexer.tokenType() != 5)
			return;
		if (!lexer.keywordValue().equals("dict")) //$NON-NLS-1$
			return;

		// Per the specification the default value for lenIV is 4.
		boolean parse = true;
		if (keys.get(LEN_IV_KEY) != null)
			parse = StringUtil.asInt(keys.get(LEN_IV_KEY)) >= 0;

		skipUntil(lexer, "begin"); // skip leading junk

		// Entries after an early end stay null, and numGlyphs keeps the declared count.
		glyphLocations = new RawBuffer[numGlyphs];
		charCodeMap = new IntMap();

		for (int i = 0; i < numGlyphs; i++) {
			lexer.advance();
			if (lexer.tokenType() == 5 && lexer.keywordValue().equals("end")) //$NON-NLS-1$
				break;

			String name = lexer.nameValue();
			lexer.advance();
			int length = lexer.intValue();
			if (length < 0)
				throw new FontException("Error:BadFont"); //$NON-NLS-1$
			glyphLocations[i] = new RawBuffer();
			// type holds the glyph's index, start its byte length, and offset 0 because each glyph
			// has its own array.
			glyphLocations[i].type = i;
			glyphLocations[i].offset = 0;
			glyphLocations[i].start = length;

			lexer.advance(); // Read in and discard 'RD'
			lexer.source().read(); // Read in the space following the 'RD'

			// Reads exactly length bytes into a buffer that starts at no more than 8192 bytes and
			// doubles up to length. A 20000-byte charstring grows 8192, 16384, 20000, and an early
			// end of input rejects the font.
			byte[] data = new byte[Math.min(length, 8192)];
			for (int read, offset = 0; offset < length; offset += read) {
				if (offset == data.length)
					data = Arrays.copyOf(data, (int) Math.min((long) data.length * 2, length));
				read = lexer.source().read(data, offset, data.length - offset);
				if (read == -1) {
					throw new FontException("Error:BadFont"); //$NON-NLS-1$
				}
			}
			glyphLocations[i].data = data;

			// The charstring is decrypted in place unless a negative lenIV was read before
			// CharStrings.
			if (parse) {
				EexecCipher.decrypt(glyphLocations[i].data, 0, length - 1);
			}

			// A name in the standard glyph name table uses its code; other names get a code from
			// mapName. Either way charCodeMap goes from code to charstring index, and
			// glyphNameIndex from name to that code.
			Integer iEncoding = GlyphNames.getCode(name);
			if (iEncoding != null) {
				charCodeMap.put(iEncoding.intValue(), i);
			} else {
				int code = mapName(name);
				charCodeMap.put(code, i);
				iEncoding = Integer.valueOf(code);
			}

			glyphNameIndex.put(name, iEncoding);
			if (".notdef".equalsIgnoreCase(name)) { //$NON-NLS-1$
				notdefGlyph = i;
			}

			lexer.advance(); // Skip over 'ND'
		}

		charStringsSeen = true;
	}

	/**
	 * Each CID map entry is fdBytes of dictionary index followed by gdBytes of glyph data offset,
	 * and one extra entry marks the end of the last glyph. Each glyph's length is the next offset
	 * minus its own: offsets 100, 130, 175 and end 200 give lengths 30, 45 and 25.
	 */
	private void loadCIDGlyphs() {
		numGlyphs = cidCount;
		glyphLocations = new RawBuffer[cidCount];
		// With no CIDs there is no map to read, and the code below would index element -1.
		if (cidCount == 0)
			return;

		reader.seek(cidMapOffset);

		// For each entry in the CID Map, get the font descripter index and the
		// glyph description offset.
		for (int i = 0; i < cidCount; i++) {
			int fdIndex = readUnsigned(reader, fdBytes);
			int gdOffset = readUnsigned(reader, gdBytes);

			// Store the information in a RawBuffer structure. Then fill in the
			// length information for the previous entry.
			glyphLocations[i] = new RawBuffer();
			glyphLocations[i].type = i;
			glyphLocations[i].offset = gdOffset;
			glyphLocations[i].end = fdIndex;
			if (i > 0)
				glyphLocations[i - 1].start = glyphLocations[i].offset - glyphLocations[i - 1].offset;

			cidMapOffset += fdBytes + gdBytes;
		}

		// Read the final offset (actually one past the final glyph) so that the
		// final glyph length can be filled in.
		readUnsigned(reader, fdBytes);
		int gdOffset = readUnsigned(reader, gdBytes);
		glyphLocations[cidCount - 1].start = gdOffset - glyphLocations[cidCount - 1].offset;

		// Once the glyph descriptions have been located, we can load the charstrings
		int start = glyphLocations[0].offset;
		int len = glyphLocations[cidCount - 1].offset + glyphLocations[cidCount - 1].start - start;
		byte[] b = new byte[len];
		reader.readAt(start, b);

		for (int i = 0; i < cidCount; i++) {
			glyphLocations[i].data = b;
			glyphLocations[i].offset -= start;
			// Decryption follows the raw lenIV of the glyph's own dictionary and covers only that
			// glyph's byte range.
			if (glyphCache.subrOffsets[glyphLocations[i].end] >= 0) {
				EexecCipher.decrypt(glyphLocations[i].data, glyphLocations[i].offset, glyphLocations[i].offset + glyphLocations[i].start - 1);
			}
		}
	}

	/**
	 * Read past the tokens until the one we want is encountered.
	 */
	private void skipUntil(PostScriptLexer lexer, String val) throws LexerException, IOException {
		// A string token is compared as a string, then as a name, then as a keyword through
		// fall-through. A name is compared as a name and then as a keyword. Token types other than
		// 1, 4, 5 and end of input are skipped without comparing.
		while (true) {
			lexer.advance();
			switch (lexer.tokenType()) {
			case -1: // end of input
				return;
			case 1: // string, also compared as a name and a keyword
				if (lexer.stringValue().equals(val))
					return;
			case 4: // name, also compared as a keyword
				if (lexer.nameValue().equals(val))
					return;
				break;
			case 5: // keyword
				break;
			default:
				continue;
			}
			if (lexer.keywordValue().equals(val))
				return;
		}
	}

	/**
	 * Return the Integer value for a key, or defaultValue if not found.
	 */
	private int getIntOrDefault(Hashtable<String, Object> font, String key, int defaultValue) {
		Object obj = font.get(key);
		// Present values must be Integer; any other type fails the cast rather than using the
		// default.
		if (obj != null)
			return ((Integer) obj).intValue();
		else
			return defaultValue;
	}

	/**
	 * Converts the supplied Float or Integer to an Integer
	 */
	private int toInt(Object obj) {
		// Floats are rounded to the nearest integer, so 12.5 gives 13 and -0.4 gives 0.
		if (obj instanceof Float)
			return Math.round(((Float) obj).floatValue());
		else
			return ((Integer) obj).intValue();
	}

	/**
	 * Read "bytes" bytes from the supplied source as a big-endian unsigned value
	 */
	private int readUnsigned(FontDataSource source, int bytes) {
		// Each step shifts the result left by 8 bits and adds the next byte: bytes 0x01 0x2C read
		// with bytes = 2 give 300.
		int result = 0;
		while (bytes > 0) {
			result = (result << 8) + source.readByte();
			bytes--;
		}
		return result;
	}

	/**
	 * Re-reads the Encoding value from its saved position with a fresh lexer. A named encoding
	 * returns CharEncoding's names, an array returns its names in code order, and the integer form
	 * returns only the names in the dup entries, in the order they appear. It returns null when no
	 * encoding was recorded or reading fails, and such failures are logged.
	 */
	@SuppressWarnings("unchecked")
	public String[] getEncodingNames() {
		if (encodingOffset > 0) {
			stackTop = 0;
			try {
				reader.seek((int) encodingOffset);
				PostScriptLexer lexer = new PostScriptLexer(reader.openStream(), true, false);
				Object obj = parseValue(lexer);
				if (obj instanceof String) {
					if (encoding != null) {
						return encoding.getGlyphNames();
					}
				} else if (obj instanceof Vector<?>) {
					// Elements are cast to String, so a non-string element ends in the catch block
					// and gives null.
					String[] result = new String[((Vector<Object>) obj).size()];
					for (int i = 0; i < result.length; i++) {
						result[i] = ((Vector<String>) obj).get(i);
					}
					return result;
				} else if (obj instanceof Integer) {
					List<String> result = new ArrayList<String>();
					Object op = parseValue(lexer);
					while (!StringUtil.matches(op, "def")) {
						if (StringUtil.matches(op, "dup")) { //$NON-NLS-1$
							do {
								// Unlike parseKey, the index is dropped, so the result lists names
								// without their codes.
								parseValue(lexer); // discard the index
								result.add((String) parseValue(lexer));
								parseValue(lexer); // discard 'put'
								op = parseValue(lexer);
							} while (op.equals("dup")); //$NON-NLS-1$
						} else {
							op = parseValue(lexer);
						}

					}

					return result.toArray(new String[0]);
				}
			} catch (Exception ex) {
				LicenseValidator.logThrowable(new RuntimeException(ex));
			}
		}
		return null;
	}

	/**
	 * Same re-read as getEncodingNames, but it collects a set of distinct names without .notdef or
	 * nulls. An empty set is returned when no encoding was recorded, when the value has an
	 * unexpected type, or when reading fails.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getGlyphNames() {
		if (encodingOffset > 0) {
			stackTop = 0;
			try {
				reader.seek((int) encodingOffset);
				PostScriptLexer lexer = new PostScriptLexer(reader.openStream(), true, false);
				Object obj = parseValue(lexer);
				if (obj instanceof String) {
					if (encoding != null) {
						String[] result = encoding.getGlyphNames();
						if (result != null) {
							Set<String> set = new HashSet<String>();
							for (String name : result) {
								if (name != null && !name.equals(".notdef")) { //$NON-NLS-1$
									set.add(name);
								}
							}

							return set;
						}
					}
				} else if (obj instanceof Vector<?>) {
					Set<String> set = new HashSet<String>();
					for (String name : (Vector<String>) obj) {
						if (name != null && !name.equals(".notdef")) { //$NON-NLS-1$
							set.add(name);
						}
					}
					return set;
				} else if (obj instanceof Integer) {
					Set<String> result = new HashSet<String>();
					Object op = parseValue(lexer);
					while (!StringUtil.matches(op, "def")) {
						if (StringUtil.matches(op, "dup")) { //$NON-NLS-1$
							do {
								parseValue(lexer); // discard the index
								String name = (String) parseValue(lexer);
								if (name != null && !name.equals(".notdef"))
									result.add(name);
								parseValue(lexer); // discard 'put'
								op = parseValue(lexer);
							} while (op.equals("dup")); //$NON-NLS-1$
						} else {
							op = parseValue(lexer);
						}

					}

					return result;
				} else {
					// Caught just below and logged, so the caller gets the empty set.
					throw new FontException("Unrecognized font encoding."); //$NON-NLS-1$
				}

			} catch (Exception ex) {
				LicenseValidator.logThrowable(new RuntimeException(ex));
			}
		}
		return Collections.emptySet();
	}

	/**
	 * Only for CID-keyed fonts: CIDs from 1 upward whose charstring length is above 0, so CID 0 is
	 * never included. Other fonts get null.
	 */
	@Override
	public Set<Integer> getNonEmptyGlyphs() {
		if (formatVersion == 2) {
			Set<Integer> result = new HashSet<Integer>();
			for (int i = 1; i < glyphLocations.length; i++) {
				if (glyphLocations[i].start > 0)
					result.add(i);
			}
			return result;
		}

		return null;
	}

}// Type1Font
