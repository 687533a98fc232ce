/*
 * Wraps a bare PDF keyword or content-stream operator as an object, and names the operator
 * spellings as string constants. A static table registers most of these spellings once, at class
 * initialization, each mapped to itself. A token carries only its text: comparisons go through
 * that text, both write paths emit nothing, and no dictionary entry is produced. Subclasses may
 * use the no-argument constructor and must then set value themselves.
 */
package com.solvalio.pdf.objects;

import com.solvalio.xml.Attributes2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.crypto.StandardSecurityHandler;

import java.io.IOException;
import java.util.Hashtable;

public class PdfToken extends PdfObject {
	/**
	 * Stays null when the protected constructor is used; equalsValue and isStringEqual read it
	 * directly.
	 */
	protected String value;

	public static final String DICT_OPEN = "<<";
	public static final String DICT_CLOSE = ">>";
	public static final String ARRAY_OPEN = "[";
	public static final String ARRAY_CLOSE = "]";
	public static final String XREF = "xref";
	public static final String TRAILER = "trailer";
	public static final String START_XREF = "startxref";
	public static final String OBJ = "obj";
	public static final String END_OBJ = "endobj";
	/**
	 * Follows an object number and generation number in an indirect reference, as in 12 0 R.
	 */
	public static final String REF = "R";
	public static final String STREAM = "stream";
	public static final String END_STREAM = "endstream";

	// Path construction commands
	public static final String MOVE_TO = "m";
	public static final String LINE_TO = "l";
	public static final String CURVE_TO = "c";
	public static final String CURVE_TO_V = "v";
	public static final String CURVE_TO_Y = "y";
	public static final String RECT = "re";
	public static final String CLOSE_PATH = "h";

	/**
	 * Sets the line dash pattern; it is declared apart from the path operators but registered with
	 * the graphics state ones below.
	 */
	public static final String DASH = "d";

	// Path painting commands
	public static final String STROKE = "S";
	/**
	 * Spellings are case-sensitive, so pairs such as s and S, f and F, b and B, or cs and CS are
	 * distinct tokens and distinct table keys.
	 */
	public static final String CLOSE_STROKE = "s";
	public static final String FILL = "f";
	public static final String FILL_LEGACY = "F";
	/**
	 * The star suffix selects the even-odd rule instead of nonzero winding; the same holds for B*,
	 * b* and W*.
	 */
	public static final String FILL_EVEN_ODD = "f*";
	public static final String FILL_STROKE = "B";
	public static final String FILL_STROKE_EVEN_ODD = "B*";
	public static final String CLOSE_FILL_STROKE = "b";
	public static final String CLOSE_FILL_STROKE_EVEN_ODD = "b*";
	public static final String END_PATH = "n";
	public static final String SHADING = "sh";

	// Alternate names for the end path and fill commands
	public static final String END_PATH_ALT = "n";
	public static final String FILL_ALT = "f";

	public static final String SET_RGB_FILL = "rg";
	public static final String SET_RGB_STROKE = "RG";
	public static final String SET_GRAY_FILL = "g";
	public static final String SET_GRAY_STROKE = "G";
	public static final String SET_CMYK_FILL = "k";
	public static final String SET_CMYK_STROKE = "K";
	/**
	 * SC and sc take plain color components, while SCN and scn also accept a pattern name.
	 */
	public static final String SET_COLOR_STROKE = "SC";
	public static final String SET_COLOR_FILL = "sc";
	public static final String SET_COLOR_STROKE_PATTERN = "SCN";
	public static final String SET_COLOR_FILL_PATTERN = "scn";

	public static final String COLOR_SPACE_STROKE = "CS";
	public static final String COLOR_SPACE_FILL = "cs";

	// Text objects
	public static final String BEGIN_TEXT = "BT";
	public static final String END_TEXT = "ET";

	// Text state
	public static final String CHAR_SPACING = "Tc";
	public static final String WORD_SPACING = "Tw";
	public static final String HORIZ_SCALE = "Tz";
	public static final String LEADING = "TL";
	public static final String FONT = "Tf";
	public static final String RENDER_MODE = "Tr";
	public static final String RISE = "Ts";

	// Text positioning
	public static final String MOVE_TEXT = "Td";
	public static final String MOVE_TEXT_SET_LEADING = "TD";
	public static final String TEXT_MATRIX = "Tm";
	public static final String NEXT_LINE = "T*";

	// Text showing
	public static final String SHOW_TEXT = "Tj";
	/**
	 * Single-character operators: an apostrophe, and a double quote written with an escape.
	 */
	public static final String SHOW_TEXT_NEXT_LINE = "'";
	public static final String SHOW_TEXT_NEXT_LINE_SPACED = "\"";
	public static final String SHOW_TEXT_ARRAY = "TJ";

	/**
	 * Glyph width operators used inside Type 3 glyph procedures.
	 */
	public static final String GLYPH_WIDTH  = "d0";
	public static final String GLYPH_WIDTH_BBOX = "d1";

	// Graphics state
	public static final String SAVE_STATE = "q";
	public static final String RESTORE_STATE = "Q";
	public static final String CONCAT_MATRIX = "cm";
	public static final String LINE_WIDTH = "w";
	public static final String LINE_CAP = "J";
	public static final String LINE_JOIN = "j";
	public static final String MITER_LIMIT = "M";
	public static final String RENDERING_INTENT = "ri";
	public static final String FLATNESS = "i";
	public static final String EXT_GSTATE = "gs";

	/**
	 * Paints a named external object such as an image or form.
	 */
	public static final String XOBJECT = "Do";

	/**
	 * A clip operator only marks the current path for clipping; the path is still ended by a
	 * painting operator such as n.
	 */
	public static final String CLIP = "W";
	public static final String CLIP_EVEN_ODD = "W*";

	// Inline images
	public static final String INLINE_IMAGE_BEGIN = "BI";
	public static final String INLINE_IMAGE_END = "EI";
	public static final String INLINE_IMAGE_DATA = "ID";

	// Marked content
	public static final String MARKED_CONTENT = "BMC";
	public static final String MARKED_CONTENT_PROPS = "BDC";
	public static final String MARKED_CONTENT_END = "EMC";
	public static final String MARKED_POINT = "MP";
	public static final String MARKED_POINT_PROPS = "DP";

	// Compatibility commands
	public static final String COMPAT_BEGIN = "BX";
	public static final String COMPAT_END = "EX";

	// Special markers
	public static final String PAINT_MESSAGE = "QPaintMessage";
	public static final String VENDOR_TEXT = "verypdf.com";
	public static final String PDF_TAG = "PDF";

	/**
	 * Registered as a whole string, percent signs included.
	 */
	public static final String EOF_MARKER = "%%EOF";

	// Braces
	public static final String OPEN_BRACE = "{";
	public static final String CLOSE_BRACE = "}";

	// Graphics state dictionary keys
	public static final String STROKE_ALPHA = "CA";
	public static final String FILL_ALPHA = "ca";
	public static final String BLEND_MODE = "BM";
	public static final String SOFT_MASK = "SMask";
	public static final String HALFTONE = "HT";

	// Transfer functions
	public static final String TRANSFER = "TR";
	public static final String TRANSFER2 = "TR2";

	// Overprint
	public static final String OVERPRINT_FILL = "op";
	public static final String OVERPRINT_STROKE = "OP";

	/**
	 * Keys equal their values, so the table works as a set of known spellings; Hashtable rejects
	 * null keys, and every constant put here is non-null.
	 */
	private static final Hashtable<String, String> TOKENS = new Hashtable<String, String>();
	static {
		// Dictionary and array delimiters
		TOKENS.put(DICT_OPEN, DICT_OPEN);
		TOKENS.put(DICT_CLOSE, DICT_CLOSE);
		TOKENS.put(ARRAY_OPEN, ARRAY_OPEN);
		TOKENS.put(ARRAY_CLOSE, ARRAY_CLOSE);

		TOKENS.put(XREF, XREF);
		TOKENS.put(TRAILER, TRAILER);
		TOKENS.put(START_XREF, START_XREF);
		TOKENS.put(OBJ, OBJ);
		TOKENS.put(END_OBJ, END_OBJ);
		TOKENS.put(REF, REF);
		TOKENS.put(STREAM, STREAM);
		TOKENS.put(END_STREAM, END_STREAM);

		// Path painting
		TOKENS.put(STROKE, STROKE);
		TOKENS.put(CLOSE_STROKE, CLOSE_STROKE);
		TOKENS.put(FILL, FILL);
		TOKENS.put(FILL_LEGACY, FILL_LEGACY);
		TOKENS.put(FILL_EVEN_ODD, FILL_EVEN_ODD);
		TOKENS.put(FILL_STROKE, FILL_STROKE);
		TOKENS.put(FILL_STROKE_EVEN_ODD, FILL_STROKE_EVEN_ODD);
		TOKENS.put(CLOSE_FILL_STROKE, CLOSE_FILL_STROKE);
		TOKENS.put(CLOSE_FILL_STROKE_EVEN_ODD, CLOSE_FILL_STROKE_EVEN_ODD);
		TOKENS.put(END_PATH, END_PATH);
		TOKENS.put(SHADING, SHADING);

		TOKENS.put(SET_RGB_FILL, SET_RGB_FILL);
		TOKENS.put(SET_RGB_STROKE, SET_RGB_STROKE);
		TOKENS.put(SET_GRAY_FILL, SET_GRAY_FILL);
		TOKENS.put(SET_GRAY_STROKE, SET_GRAY_STROKE);
		TOKENS.put(SET_CMYK_FILL, SET_CMYK_FILL);
		TOKENS.put(SET_CMYK_STROKE, SET_CMYK_STROKE);
		TOKENS.put(SET_COLOR_STROKE, SET_COLOR_STROKE);
		TOKENS.put(SET_COLOR_FILL, SET_COLOR_FILL);
		TOKENS.put(SET_COLOR_STROKE_PATTERN, SET_COLOR_STROKE_PATTERN);
		TOKENS.put(SET_COLOR_FILL_PATTERN, SET_COLOR_FILL_PATTERN);

		TOKENS.put(COLOR_SPACE_STROKE, COLOR_SPACE_STROKE);
		TOKENS.put(COLOR_SPACE_FILL, COLOR_SPACE_FILL);

		TOKENS.put(BEGIN_TEXT, BEGIN_TEXT);
		TOKENS.put(END_TEXT, END_TEXT);
		TOKENS.put(MOVE_TEXT, MOVE_TEXT);
		TOKENS.put(MOVE_TEXT_SET_LEADING, MOVE_TEXT_SET_LEADING);
		TOKENS.put(TEXT_MATRIX, TEXT_MATRIX);
		TOKENS.put(NEXT_LINE, NEXT_LINE);
		TOKENS.put(CHAR_SPACING, CHAR_SPACING);
		TOKENS.put(WORD_SPACING, WORD_SPACING);
		TOKENS.put(HORIZ_SCALE, HORIZ_SCALE);
		TOKENS.put(LEADING, LEADING);
		TOKENS.put(FONT, FONT);
		TOKENS.put(RENDER_MODE, RENDER_MODE);
		TOKENS.put(RISE, RISE);
		TOKENS.put(SHOW_TEXT, SHOW_TEXT);
		TOKENS.put(SHOW_TEXT_NEXT_LINE, SHOW_TEXT_NEXT_LINE);
		TOKENS.put(SHOW_TEXT_NEXT_LINE_SPACED, SHOW_TEXT_NEXT_LINE_SPACED);
		TOKENS.put(SHOW_TEXT_ARRAY, SHOW_TEXT_ARRAY);
		TOKENS.put(GLYPH_WIDTH, GLYPH_WIDTH);
		TOKENS.put(GLYPH_WIDTH_BBOX, GLYPH_WIDTH_BBOX);

		TOKENS.put(SAVE_STATE, SAVE_STATE);
		TOKENS.put(RESTORE_STATE, RESTORE_STATE);
		TOKENS.put(CONCAT_MATRIX, CONCAT_MATRIX);
		TOKENS.put(LINE_WIDTH, LINE_WIDTH);
		TOKENS.put(LINE_CAP, LINE_CAP);
		TOKENS.put(LINE_JOIN, LINE_JOIN);
		TOKENS.put(MITER_LIMIT, MITER_LIMIT);
		TOKENS.put(DASH, DASH);
		TOKENS.put(RENDERING_INTENT, RENDERING_INTENT);
		TOKENS.put(FLATNESS, FLATNESS);
		TOKENS.put(EXT_GSTATE, EXT_GSTATE);
		TOKENS.put(XOBJECT, XOBJECT);

		TOKENS.put(MOVE_TO, MOVE_TO);
		TOKENS.put(LINE_TO, LINE_TO);
		TOKENS.put(CURVE_TO, CURVE_TO);
		TOKENS.put(CURVE_TO_V, CURVE_TO_V);
		TOKENS.put(CURVE_TO_Y, CURVE_TO_Y);
		TOKENS.put(RECT, RECT);
		TOKENS.put(CLOSE_PATH, CLOSE_PATH);

		TOKENS.put(CLIP, CLIP);
		TOKENS.put(CLIP_EVEN_ODD, CLIP_EVEN_ODD);

		TOKENS.put(COMPAT_BEGIN, COMPAT_BEGIN);
		TOKENS.put(COMPAT_END, COMPAT_END);

		TOKENS.put(MARKED_CONTENT, MARKED_CONTENT);
		TOKENS.put(MARKED_CONTENT_PROPS, MARKED_CONTENT_PROPS);
		TOKENS.put(MARKED_CONTENT_END, MARKED_CONTENT_END);
		TOKENS.put(MARKED_POINT, MARKED_POINT);
		TOKENS.put(MARKED_POINT_PROPS, MARKED_POINT_PROPS);

		TOKENS.put(INLINE_IMAGE_BEGIN, INLINE_IMAGE_BEGIN);
		TOKENS.put(INLINE_IMAGE_END, INLINE_IMAGE_END);
		TOKENS.put(INLINE_IMAGE_DATA, INLINE_IMAGE_DATA);

		// Both keys were already put above with the same text, so these calls leave the table
		// unchanged.
		TOKENS.put(FILL_ALT, FILL_ALT);
		TOKENS.put(END_PATH_ALT, END_PATH_ALT);

		TOKENS.put(EOF_MARKER, EOF_MARKER);

		TOKENS.put(OPEN_BRACE, OPEN_BRACE);
		TOKENS.put(CLOSE_BRACE, CLOSE_BRACE);

		TOKENS.put(PDF_TAG, PDF_TAG);
		TOKENS.put(VENDOR_TEXT, VENDOR_TEXT);
	}

	/**
	 * Creates a token with the given text.
	 */
	public PdfToken(String psToken) throws PDFException {
		// Any text is accepted, whether or not it appears in TOKENS; no check or trimming is done.
		value = psToken;
	}

	/**
	 * Constructor
	 */
	protected PdfToken() {

	}

	/**
	 * @return token text
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return token text
	 */
	@Override
	public String toString() {
		return value;
	}

	/**
	 * Checks whether the given string equals the token text.
	 */
	@Override
	public boolean isStringEqual(String lsString) {
		// Throws NullPointerException for a null argument; when value is null it returns false for
		// any non-null argument.
		return lsString.equals(value);
	}

	/**
	 * Appends nothing, so writing a token through this path produces no output.
	 */
	@Override
	public void write(PdfContentBase contentBase) {

	}

	@Override
	public boolean equalsValue(PdfObject other) {
		if (other instanceof PdfToken) {
			// Compares the text only, case included, and a subclass instance with the same text
			// matches; a null value here throws NullPointerException.
			return value.equals(((PdfToken) other).value);
		} else {
			return false;
		}
	}

	/**
	 * Like write, this emits nothing; the security handler and version arguments are ignored.
	 */
	@Override
	public void writeEncrypted(ContentWriter out, StandardSecurityHandler sh, int lenEncProto, int version) throws IOException, PDFException {
	}

	@Override
	public Attributes2 toDictionaryEntry(String key) throws PDFException {
		// A token yields no dictionary entry, so callers get null.
		return null;
	}
}
