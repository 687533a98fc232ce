package com.solvalio.graphics;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Removes the content that lies under redaction areas from a page content stream. Each glyph
 * drawn inside an area is taken out and replaced by a move over the same width, so the text
 * around it keeps its place; images drawn over an area are taken out. The areas are given
 * in the page's PDF user space.
 */
class ContentRedactor {

	private final byte[] data;
	private final Area areas;
	private final PageResources resources;

	private int pos;

	ContentRedactor(byte[] data, Area areas, PageResources resources) {
		this.data = data;
		this.areas = areas;
		this.resources = resources;
	}

	// ---------------------------------------------------------------- tokens

	private static final int NUMBER = 0, NAME = 1, STRING = 2, KEYWORD = 3, OPEN_ARRAY = 4, CLOSE_ARRAY = 5,
			OPEN_DICT = 6, CLOSE_DICT = 7, OTHER = 8;

	private static class Token {
		int type;
		int start;
		int end;
		double number;
		String text;
		byte[] bytes;
	}

	private static boolean isWhite(int c) {
		return c == 0 || c == 9 || c == 10 || c == 12 || c == 13 || c == 32;
	}

	private static boolean isDelimiter(int c) {
		return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
				|| c == '/' || c == '%';
	}

	private Token next() {
		while (pos < data.length) {
			int c = data[pos] & 0xFF;
			if (isWhite(c)) {
				pos++;
			} else if (c == '%') {
				while (pos < data.length && data[pos] != '\n' && data[pos] != '\r') {
					pos++;
				}
			} else {
				break;
			}
		}
		if (pos >= data.length) {
			return null;
		}
		Token t = new Token();
		t.start = pos;
		int c = data[pos] & 0xFF;
		if (c == '(') {
			t.type = STRING;
			t.bytes = readLiteral();
		} else if (c == '<' && pos + 1 < data.length && data[pos + 1] == '<') {
			t.type = OPEN_DICT;
			pos += 2;
		} else if (c == '>' && pos + 1 < data.length && data[pos + 1] == '>') {
			t.type = CLOSE_DICT;
			pos += 2;
		} else if (c == '<') {
			t.type = STRING;
			t.bytes = readHex();
		} else if (c == '[') {
			t.type = OPEN_ARRAY;
			pos++;
		} else if (c == ']') {
			t.type = CLOSE_ARRAY;
			pos++;
		} else if (c == '/') {
			pos++;
			int s = pos;
			while (pos < data.length && !isWhite(data[pos] & 0xFF) && !isDelimiter(data[pos] & 0xFF)) {
				pos++;
			}
			t.type = NAME;
			t.text = new String(data, s, pos - s, java.nio.charset.StandardCharsets.ISO_8859_1);
		} else if (isDelimiter(c)) {
			t.type = OTHER;
			pos++;
		} else {
			int s = pos;
			while (pos < data.length && !isWhite(data[pos] & 0xFF) && !isDelimiter(data[pos] & 0xFF)) {
				pos++;
			}
			String word = new String(data, s, pos - s, java.nio.charset.StandardCharsets.ISO_8859_1);
			try {
				// A word is a number when Double.parseDouble accepts it; anything else is an
				// operator keyword.
				t.number = Double.parseDouble(word);
				t.type = NUMBER;
			} catch (NumberFormatException e) {
				t.type = KEYWORD;
				t.text = word;
			}
		}
		t.end = pos;
		return t;
	}

	private byte[] readLiteral() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pos++;
		int depth = 1;
		while (pos < data.length) {
			int c = data[pos++] & 0xFF;
			if (c == '\\' && pos < data.length) {
				int e = data[pos++] & 0xFF;
				switch (e) {
				case 'n': out.write('\n'); break;
				case 'r': out.write('\r'); break;
				case 't': out.write('\t'); break;
				case 'b': out.write('\b'); break;
				case 'f': out.write('\f'); break;
				// A backslash before an end of line continues the string and adds no byte.
				case '\r':
					if (pos < data.length && data[pos] == '\n') {
						pos++;
					}
					break;
				case '\n': break;
				default:
					if (e >= '0' && e <= '7') {
						int v = e - '0';
						// At most three octal digits; only the low byte of the value is written.
						for (int k = 0; k < 2 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; k++) {
							v = v * 8 + (data[pos++] - '0');
						}
						out.write(v);
					} else {
						out.write(e);
					}
				}
			} else if (c == '(') {
				depth++;
				out.write(c);
			} else if (c == ')') {
				depth--;
				if (depth == 0) {
					break;
				}
				out.write(c);
			} else {
				out.write(c);
			}
		}
		return out.toByteArray();
	}

	private byte[] readHex() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		pos++;
		int hi = -1;
		while (pos < data.length) {
			int c = data[pos++] & 0xFF;
			if (c == '>') {
				break;
			}
			// Whitespace and other non-hex characters are skipped.
			int v = Character.digit(c, 16);
			if (v < 0) {
				continue;
			}
			if (hi < 0) {
				hi = v;
			} else {
				out.write(hi * 16 + v);
				hi = -1;
			}
		}
		// An odd last digit is padded with 0: <414> gives 0x41 0x40.
		if (hi >= 0) {
			out.write(hi * 16);
		}
		return out.toByteArray();
	}

	/**
	 * Skips the data of an inline image, which follows the ID operator and ends with EI.
	 */
	private void skipInlineImageData() {
		// The single whitespace byte after ID belongs to the operator, not to the image data.
		if (pos < data.length && isWhite(data[pos] & 0xFF)) {
			pos++;
		}
		while (pos + 1 < data.length) {
			// EI ends the data only when whitespace (or the start or end of the stream) lies on
			// both sides, so an "EI" pair inside binary image bytes is not taken as the end.
			if (data[pos] == 'E' && data[pos + 1] == 'I' && (pos == 0 || isWhite(data[pos - 1] & 0xFF))
					&& (pos + 2 >= data.length || isWhite(data[pos + 2] & 0xFF))) {
				pos += 2;
				return;
			}
			pos++;
		}
		// Without a closing EI, everything to the end of the stream counts as image data.
		pos = data.length;
	}

	// ---------------------------------------------------------------- state

	private static class TextState {
		double charSpacing;
		double wordSpacing;
		double scale = 1;
		double leading;
		double rise;
		double fontSize = 1;
		PdfDictionary font;
	}

	private AffineTransform ctm = new AffineTransform();
	private final LinkedList<AffineTransform> ctmStack = new LinkedList<AffineTransform>();
	private final LinkedList<TextState> textStack = new LinkedList<TextState>();
	private TextState ts = new TextState();
	private AffineTransform tm = new AffineTransform();
	private AffineTransform tlm = new AffineTransform();

	private boolean removed;

	/**
	 * Whether any content was taken out by the last call of {@link #redact()}.
	 */
	boolean hasRemoved() {
		return removed;
	}

	/**
	 * Rewrites the content: returns the content bytes with the redacted parts taken out.
	 */
	byte[] redact() throws PDFException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Token> operands = new ArrayList<Token>();
		int copiedUpTo = 0;
		int opStart = -1;
		Token t;
		while ((t = next()) != null) {
			// The replaced span starts at the first operand, so a removed operator takes its
			// operands with it.
			if (opStart < 0) {
				opStart = t.start;
			}
			// true, false and null read as keywords but are operands, not operators.
			if (t.type != KEYWORD || "true".equals(t.text) || "false".equals(t.text) || "null".equals(t.text)) {
				operands.add(t);
				continue;
			}
			String op = t.text;
			int end = t.end;
			if ("BI".equals(op)) {
				int imageStart = opStart;
				Token k;
				while ((k = next()) != null && !(k.type == KEYWORD && "ID".equals(k.text))) {
					// the image dictionary
				}
				skipInlineImageData();
				// An image fills the unit square of the current user space; the inline image is
				// tested by the bounds of that square.
				Rectangle2D box = ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1)).getBounds2D();
				if (areas.intersects(box)) {
					// The whole BI ... ID ... EI span is dropped with nothing put in its place.
					out.write(data, copiedUpTo, imageStart - copiedUpTo);
					copiedUpTo = pos;
					removed = true;
				}
				operands.clear();
				opStart = -1;
				continue;
			}
			String replacement = apply(op, operands);
			if (replacement != null) {
				out.write(data, copiedUpTo, opStart - copiedUpTo);
				byte[] r = replacement.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
				out.write(r, 0, r.length);
				// Copying resumes after the operator keyword, so the original operands and
				// operator are not written.
				copiedUpTo = end;
				removed = true;
			}
			operands.clear();
			opStart = -1;
		}
		out.write(data, copiedUpTo, data.length - copiedUpTo);
		return out.toByteArray();
	}

	/**
	 * A missing or non-number operand reads as 0.
	 */
	private static double num(List<Token> operands, int i) {
		if (i < 0 || i >= operands.size() || operands.get(i).type != NUMBER) {
			return 0;
		}
		return operands.get(i).number;
	}

	/**
	 * Updates the state for one operator; returns the text to put in its place when it must be
	 * taken out, or null to keep it.
	 */
	private String apply(String op, List<Token> o) throws PDFException {
		int n = o.size();
		switch (op) {
		case "q":
			// Copies are pushed because cm changes ctm in place.
			ctmStack.push(new AffineTransform(ctm));
			textStack.push(copy(ts));
			return null;
		case "Q":
			// A Q without a matching q is ignored; both stacks are always pushed together, so they
			// are empty together.
			if (!ctmStack.isEmpty()) {
				ctm = ctmStack.pop();
				ts = textStack.pop();
			}
			return null;
		case "cm":
			if (n >= 6) {
				// concatenate puts the new matrix before the current CTM; the operand order a b c
				// d e f matches the AffineTransform constructor.
				ctm.concatenate(new AffineTransform(num(o, n - 6), num(o, n - 5), num(o, n - 4), num(o, n - 3),
						num(o, n - 2), num(o, n - 1)));
			}
			return null;
		case "BT":
			// BT resets only the matrices; the text state (font, spacing, leading) carries over.
			tm = new AffineTransform();
			tlm = new AffineTransform();
			return null;
		case "Tc":
			ts.charSpacing = num(o, n - 1);
			return null;
		case "Tw":
			ts.wordSpacing = num(o, n - 1);
			return null;
		case "Tz":
			// Tz is a percentage: 100 gives a scale of 1.
			ts.scale = num(o, n - 1) / 100.0;
			return null;
		case "TL":
			ts.leading = num(o, n - 1);
			return null;
		case "Ts":
			ts.rise = num(o, n - 1);
			return null;
		case "Tf":
			ts.fontSize = num(o, n - 1);
			if (n >= 2 && o.get(n - 2).type == NAME && resources != null) {
				ts.font = resources.findFont(o.get(n - 2).text);
			}
			return null;
		case "Td":
			moveLine(num(o, n - 2), num(o, n - 1));
			return null;
		case "TD":
			// For example "0 -14 TD" sets the leading to 14.
			ts.leading = -num(o, n - 1);
			moveLine(num(o, n - 2), num(o, n - 1));
			return null;
		case "Tm":
			if (n >= 6) {
				tlm = new AffineTransform(num(o, n - 6), num(o, n - 5), num(o, n - 4), num(o, n - 3), num(o, n - 2),
						num(o, n - 1));
				tm = new AffineTransform(tlm);
			}
			return null;
		case "T*":
			moveLine(0, -ts.leading);
			return null;
		case "Tj":
			if (n >= 1 && o.get(n - 1).type == STRING) {
				return show(o.get(n - 1).bytes, "");
			}
			return null;
		case "'":
			// The moveLine above has already updated the state; the replacement repeats T* because
			// it replaces the whole operator, line move included.
			moveLine(0, -ts.leading);
			if (n >= 1 && o.get(n - 1).type == STRING) {
				return show(o.get(n - 1).bytes, "T* ");
			}
			return null;
		case "\"":
			ts.wordSpacing = num(o, 0);
			ts.charSpacing = num(o, 1);
			moveLine(0, -ts.leading);
			if (n >= 3 && o.get(n - 1).type == STRING) {
				// Tw and Tc come first, so the spacing set by the replaced operator still holds
				// for the TJ and for later text.
				return show(o.get(n - 1).bytes, fmt(num(o, 0)) + " Tw " + fmt(num(o, 1)) + " Tc T* ");
			}
			return null;
		case "TJ":
			return showArray(o);
		case "Do":
			return image(o);
		default:
			return null;
		}
	}

	private static TextState copy(TextState s) {
		TextState c = new TextState();
		c.charSpacing = s.charSpacing;
		c.wordSpacing = s.wordSpacing;
		c.scale = s.scale;
		c.leading = s.leading;
		c.rise = s.rise;
		c.fontSize = s.fontSize;
		c.font = s.font;
		return c;
	}

	private void moveLine(double tx, double ty) {
		// The translation is applied in the line matrix's own space; the text matrix restarts at
		// the new line.
		tlm.concatenate(AffineTransform.getTranslateInstance(tx, ty));
		tm = new AffineTransform(tlm);
	}

	/**
	 * The width of a glyph in thousandths of text space, from the font's Widths (simple fonts),
	 * its default width, the W array of a Type0 font's descendant or a standard font's metrics;
	 * half an em when the font gives none.
	 */
	private double glyphWidth(int code) throws PDFException {
		PdfDictionary font = ts.font;
		if (font != null) {
			PdfObject widths = font.getResolved("Widths");
			PdfObject first = font.getResolved("FirstChar");
			if (widths instanceof PdfArray && first != null) {
				// For example code 65 with FirstChar 32 reads Widths entry 33.
				int index = code - (int) numberOf(first);
				if (index >= 0 && index < ((PdfArray) widths).size()) {
					return numberOf(((PdfArray) widths).getResolved(index));
				}
			}
			PdfObject dw = font.getResolved("DW");
			if (dw != null) {
				return numberOf(dw);
			}
			PdfObject subtype = font.getResolved("Subtype");
			if (subtype instanceof PdfName && "Type0".equals(((PdfName) subtype).getName())) {
				return cidWidth(font, code);
			}
			// A standard font without Widths: the width of the character in the standard font's
			// metrics (the standard 14 programs that draw it and place its text share them), by
			// the glyph name of a named Encoding, else by the built-in codes; else in the AWT
			// font drawn for it.
			PdfObject base = font.getResolved("BaseFont");
			if (base instanceof PdfName && code >= 32 && code < 256) {
				org.apache.fontbox.afm.FontMetrics afm = org.apache.pdfbox.pdmodel.font.Standard14Fonts.getAFM(((PdfName) base).getName());
				PdfObject enc = font.getResolved("Encoding");
				org.apache.pdfbox.pdmodel.font.encoding.Encoding named = enc instanceof PdfName ? org.apache.pdfbox.pdmodel.font.encoding.Encoding
						.getInstance(org.apache.pdfbox.cos.COSName.getPDFName(((PdfName) enc).getName())) : null;
				if (afm != null) {
					for (org.apache.fontbox.afm.CharMetric cm : afm.getCharMetrics()) {
						// A named Encoding matches by glyph name; otherwise the font's built-in
						// codes are used.
						if (named != null ? cm.getName().equals(named.getName(code)) : cm.getCharacterCode() == code) {
							return cm.getWx();
						}
					}
				}
				java.awt.Font awt = com.solvalio.font3.FontMappings.findFont(((PdfName) base).getName());
				if (awt != null) {
					// Deriving the font at size 1000 gives the width directly in thousandths.
					return awt.deriveFont(1000f).getStringBounds(String.valueOf((char) code), FRC).getWidth();
				}
			}
		}
		// Half an em.
		return 500;
	}

	/**
	 * The width of a glyph of a Type0 font, its code taken as the CID (Identity CMaps): from the
	 * W array of the descendant font, else its DW, else 1000.
	 */
	private static double cidWidth(PdfDictionary font, int cid) throws PDFException {
		PdfObject kids = font.getResolved("DescendantFonts");
		PdfObject descendant = kids instanceof PdfArray && ((PdfArray) kids).size() > 0 ? ((PdfArray) kids).getResolved(0) : null;
		if (!(descendant instanceof PdfDictionary)) {
			return 1000;
		}
		PdfObject w = ((PdfDictionary) descendant).getResolved("W");
		if (w instanceof PdfArray) {
			// entries "c [w1 w2 ...]" (widths of c, c+1, ...) and "c_first c_last w"
			PdfArray a = (PdfArray) w;
			// For example with [10 [500 600] 20 30 400], CID 11 gets 600 and CID 25 gets 400.
			for (int i = 0; i + 1 < a.size();) {
				int first = (int) numberOf(a.getResolved(i));
				PdfObject next = a.getResolved(i + 1);
				if (next instanceof PdfArray) {
					if (cid >= first && cid < first + ((PdfArray) next).size()) {
						return numberOf(((PdfArray) next).getResolved(cid - first));
					}
					i += 2;
				} else {
					if (i + 2 < a.size() && cid >= first && cid <= numberOf(next)) {
						return numberOf(a.getResolved(i + 2));
					}
					i += 3;
				}
			}
		}
		PdfObject dw = ((PdfDictionary) descendant).getResolved("DW");
		return dw != null ? numberOf(dw) : 1000;
	}

	private static final java.awt.font.FontRenderContext FRC = new java.awt.font.FontRenderContext(null, true, true);

	private boolean isTwoByte() throws PDFException {
		if (ts.font == null) {
			return false;
		}
		PdfObject subtype = ts.font.getResolved("Subtype");
		return subtype instanceof PdfName && "Type0".equals(((PdfName) subtype).getName());
	}

	private static double numberOf(PdfObject o) {
		if (o instanceof PdfNumber) {
			return ((PdfNumber) o).getDoubleValue();
		}
		if (o instanceof PdfNumber2) {
			return ((PdfNumber2) o).getDoubleValue();
		}
		return 0;
	}

	/**
	 * Advance of a string in text space (before the horizontal scale is applied to the move).
	 */
	private double advance(byte[] bytes) throws PDFException {
		double tx = 0;
		boolean two = isTwoByte();
		for (int i = 0; i < bytes.length; i++) {
			int code = bytes[i] & 0xFF;
			// Two-byte codes are read high byte first; a trailing odd byte is taken as a one-byte
			// code.
			if (two && i + 1 < bytes.length) {
				code = (code << 8) | (bytes[++i] & 0xFF);
			}
			// Advance is (w / 1000 * size + Tc + Tw) * Tz, with Tw only for the single-byte code
			// 32; for example width 500 at size 12 with no spacing gives 6.
			tx += (glyphWidth(code) / 1000.0 * ts.fontSize + ts.charSpacing + (!two && code == 32 ? ts.wordSpacing : 0))
					* ts.scale;
		}
		return tx;
	}

	/**
	 * The area in user space covered by text of the given advance, drawn at the current text
	 * position.
	 */
	private Shape textArea(double tx) {
		// The core of the glyphs (the middle of their width, from just above the baseline to about
		// the x-height), so text of the next line or the next glyph that only touches an area
		// is kept.
		double bottom = 0.1 * ts.fontSize + ts.rise;
		double top = 0.5 * ts.fontSize + ts.rise;
		// For tx 10 and size 12 the box runs from x 2 to 8 and y 1.2 to 6; Math.min and Math.abs
		// keep it the same for a negative advance.
		Rectangle2D box = new Rectangle2D.Double(Math.min(0, tx) + 0.2 * Math.abs(tx), bottom, 0.6 * Math.abs(tx), top - bottom);
		// Text space maps to user space through the text matrix, then the CTM.
		AffineTransform toUser = new AffineTransform(ctm);
		toUser.concatenate(tm);
		return toUser.createTransformedShape(box);
	}

	private boolean hits(Shape s) {
		Area a = new Area(s);
		a.intersect(areas);
		return !a.isEmpty();
	}

	/**
	 * A string is taken out when it lies in an area; it is replaced by a move over its width.
	 */
	private String show(byte[] bytes, String prefix) throws PDFException {
		boolean[] hit = new boolean[1];
		String pieces = redactGlyphs(bytes, hit);
		if (!hit[0]) {
			return null;
		}
		return prefix + "[" + pieces + "] TJ\n";
	}

	/**
	 * Goes through the glyphs of a string, moving the text position: the glyphs outside the
	 * areas stay as strings, each glyph in an area becomes a move over its width. Returns the
	 * pieces as TJ array elements; hit[0] tells whether any glyph was in an area.
	 */
	private String redactGlyphs(byte[] bytes, boolean[] hit) throws PDFException {
		List<String> pieces = new ArrayList<String>();
		ByteArrayOutputStream kept = new ByteArrayOutputStream();
		boolean two = isTwoByte();
		// A TJ number n shifts the position by -n / 1000 * size * scale, so a move of tx becomes
		// -tx * 1000 / units; for example tx 6 at size 12 and scale 1 gives -500.
		double units = ts.fontSize * ts.scale;
		double move = 0;
		for (int i = 0; i < bytes.length; i++) {
			int start = i;
			if (two && i + 1 < bytes.length) {
				i++;
			}
			byte[] glyph = java.util.Arrays.copyOfRange(bytes, start, i + 1);
			double tx = advance(glyph);
			if (hits(textArea(tx))) {
				hit[0] = true;
				// Kept bytes are flushed before the move so the pieces stay in drawing order.
				addLiteral(pieces, kept.toByteArray());
				kept.reset();
				move += tx;
			} else {
				// Glyphs taken out in a row become one move.
				if (move != 0 && units != 0) {
					pieces.add(fmt(-move * 1000.0 / units));
				}
				move = 0;
				kept.write(glyph, 0, glyph.length);
			}
			// The text position moves over every glyph, kept or removed, so each later glyph is
			// tested where it is really drawn.
			tm.concatenate(AffineTransform.getTranslateInstance(tx, 0));
		}
		if (move != 0 && units != 0) {
			pieces.add(fmt(-move * 1000.0 / units));
		}
		addLiteral(pieces, kept.toByteArray());
		return String.join(" ", pieces);
	}

	/** Adds the bytes as a literal string (escaped), unless there are none. */
	private static void addLiteral(List<String> pieces, byte[] b) {
		if (b.length == 0) {
			return;
		}
		StringBuilder sb = new StringBuilder("(");
		for (byte x : b) {
			int c = x & 0xFF;
			if (c == '(' || c == ')' || c == '\\') {
				sb.append('\\').append((char) c);
			} else if (c < 32 || c > 126) {
				// Bytes outside printable ASCII are written as three-digit octal escapes, which
				// readLiteral reads back as the same byte.
				sb.append('\\').append(String.format(Locale.ROOT, "%03o", c));
			} else {
				sb.append((char) c);
			}
		}
		pieces.add(sb.append(')').toString());
	}

	/**
	 * A TJ array is rewritten keeping the strings outside the areas and replacing the others by
	 * moves; it is kept as it is when nothing in it is in an area.
	 */
	private String showArray(List<Token> o) throws PDFException {
		// The array starts at the first '['; the closing ']' and any other tokens are skipped
		// below.
		int open = -1;
		for (int i = 0; i < o.size(); i++) {
			if (o.get(i).type == OPEN_ARRAY) {
				open = i;
				break;
			}
		}
		if (open < 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder("[");
		boolean any = false;
		for (int i = open + 1; i < o.size(); i++) {
			Token t = o.get(i);
			if (t.type == NUMBER) {
				// A positive number moves the position left by n / 1000 of the font size, scaled.
				tm.concatenate(AffineTransform.getTranslateInstance(-t.number / 1000.0 * ts.fontSize * ts.scale, 0));
				sb.append(fmt(t.number)).append(' ');
			} else if (t.type == STRING) {
				boolean[] hit = new boolean[1];
				String pieces = redactGlyphs(t.bytes, hit);
				if (hit[0]) {
					any = true;
					sb.append(pieces).append(' ');
				} else {
					// A string without a hit is copied from the source bytes as written.
					sb.append(new String(data, t.start, t.end - t.start, java.nio.charset.StandardCharsets.ISO_8859_1))
							.append(' ');
				}
				// redactGlyphs has moved the text position over the whole string either way.
			}
		}
		sb.append("] TJ\n");
		// When nothing was hit the operator stays as it is, though the text position has still
		// moved.
		return any ? sb.toString() : null;
	}

	/**
	 * An image XObject drawn over an area is taken out; forms are kept.
	 */
	private String image(List<Token> o) throws PDFException {
		if (o.isEmpty() || o.get(o.size() - 1).type != NAME || resources == null) {
			return null;
		}
		PdfDictionary xobject = resources.findXObject(o.get(o.size() - 1).text);
		if (xobject == null) {
			return null;
		}
		PdfObject subtype = xobject.getResolved("Subtype");
		if (!(subtype instanceof PdfName) || !"Image".equals(((PdfName) subtype).getName())) {
			return null;
		}
		Shape box = ctm.createTransformedShape(new Rectangle2D.Double(0, 0, 1, 1));
		// A newline keeps the tokens on either side apart once the Do and its operand are gone.
		return hits(box) ? "\n" : null;
	}

	private static String fmt(double v) {
		// Whole values are written without decimals, others with four; Locale.ROOT keeps the
		// decimal point a dot.
		if (v == Math.rint(v)) {
			return Long.toString((long) v);
		}
		return String.format(Locale.ROOT, "%.4f", v);
	}

	/**
	 * The area covered by quadrilaterals (four corner points each) in user space.
	 */
	static Area areaOf(List<Point2D[]> quads) {
		Area area = new Area();
		for (Point2D[] q : quads) {
			if (q == null || q.length < 4) {
				continue;
			}
			java.awt.geom.Path2D.Double p = new java.awt.geom.Path2D.Double();
			p.moveTo(q[0].getX(), q[0].getY());
			for (int i = 1; i < 4; i++) {
				p.lineTo(q[i].getX(), q[i].getY());
			}
			p.closePath();
			// Each quadrilateral adds its axis-aligned bounding box, so a slanted one covers more
			// than its corners.
			area.add(new Area(p.getBounds2D()));
		}
		return area;
	}
}
