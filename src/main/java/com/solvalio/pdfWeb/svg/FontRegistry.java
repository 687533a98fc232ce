package com.solvalio.pdfWeb.svg;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.operator.ConditionalOperator;
import com.solvalio.pdf.content.operator.ContentOperator;
import com.solvalio.pdf.content.operator.PaintMessageOperator;
import com.solvalio.pdf.content.operator.XObjectOperator;
import com.solvalio.pdf.content.render.ContentStreamProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdfWeb.SVGOptions;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font3.Type3Font;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.FontEncoding;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.util.LicenseValidator;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Gathers a set of fonts from the PDF page.
 */
public class FontRegistry extends ContentStreamProcessor {

	/**
	 * Keyed by SvgUtils.fontResourceName, so two font objects with the same resource name share
	 * one entry and their glyphs.
	 */
	private HashMap<String, FontEntry> fontEntries = new HashMap<String, FontEntry>();

	private static final Character SPACE_CHARACTER = new Character(' ');
	private static final String SPACE_STRING = " ";

	/**
	 * Creates a new FontRegistry.
	 *
	 * @param state
	 *            the PDF graphics state
	 */
	public FontRegistry(GraphicsState state) {
		super(state);
	}

	/**
	 * Returns the table of font entries
	 */
	public HashMap<String, FontEntry> getFontEntries() {
		return fontEntries;
	}

	/**
	 * Collect all fonts used in the content stream.
	 */
	public void collect(List<ContentOperator> operators, boolean resetState) throws PDFException {
		// When resetState is false the processor keeps the graphics state it was built with, which
		// nested XObject and Type 3 passes rely on for their transform and clip.
		if (resetState)
			graphicsState = new GraphicsState();
		processOperators(operators);

		// Paint-message operators carry their own font and chars, so they are added here after
		// processOperators rather than through processPaint.
		for (ContentOperator operator : operators) {
			if (operator instanceof PaintMessageOperator) {
				PaintMessageOperator pmo = (PaintMessageOperator) operator;
				FontBase2 font = pmo.getFont();
				String fontResName = SvgUtils.fontResourceName(font);
				FontEntry fontEntry = fontEntries.get(fontResName);
				if (fontEntry == null) {
					fontEntry = new FontEntry();
					fontEntry.font = font;
					fontEntries.put(fontResName, fontEntry);
				}
				fontEntry.addChars(String.copyValueOf(pmo.getChars()));
			}
		}

		for (FontEntry fontEntry : fontEntries.values()) {
			// Codes must be assigned before the Type 3 pass below, which reads the glyph table of
			// each entry.
			fontEntry.assignCodes();
		}

		// Add sub-fonts from any Type 3 fonts.
		ArrayList<FontEntry> fontList = new ArrayList<FontEntry>(fontEntries.values());
		for (FontEntry fontEntry : fontList) {
			if (fontEntry.font instanceof Type3Font) {
				Type3Font t3f = (Type3Font) fontEntry.font;
				Map<Character, GlyphEntry> chars = fontEntry.getGlyphs();
				for (Map.Entry<Character, GlyphEntry> gmEntry : chars.entrySet()) {
					List<ContentOperator> ops = t3f.getGlyphCommands(gmEntry.getKey());
					if (ops != null) {
						// Glyph procedures are collected with a fresh graphics state, independent
						// of the page's transform and clip.
						FontRegistry fr = new FontRegistry(new GraphicsState());
						fr.collect(ops, false);
						HashMap<String, FontEntry> subFonts = fr.getFontEntries();
						if (subFonts.size() > 0) {
							mergeEntries(fontEntries, subFonts);
						}
					}
				}
			}
		}
	}

	@Override
	protected void processPaint(ConditionalOperator paint) throws PDFException {
		if (paint instanceof AbstractTextOperator) {
			AbstractTextOperator aTextOp = (AbstractTextOperator) paint;
			FontBase2 font = graphicsState.imageParams.font;
			String fontResName = SvgUtils.fontResourceName(font);
			FontEntry fontEntry = fontEntries.get(fontResName);
			if (fontEntry == null) {
				fontEntry = new FontEntry();
				fontEntry.font = font;
				fontEntries.put(fontResName, fontEntry);
			}
			fontEntry.collectGlyphs(aTextOp, graphicsState.imageParams);
		}
	}

	@Override
	protected void processShading(XObjectOperator xOp) throws PDFException {
		// Works on a copy so the XObject matrix and clip do not leak into the state of the
		// enclosing stream.
		GraphicsState gs = graphicsState.copy();
		gs.transform.concatenate(xOp.getXObject().getMatrix());

		// add the XObject's shape to the clip path
		GeneralPath path = new GeneralPath(xOp.getXObject().getBBox());
		path.transform(gs.transform);
		gs.clip = StringUtil.intersect(path, gs.clip);
		FontRegistry visitor = new FontRegistry(gs);
		visitor.collect(xOp.getXObject().getOperators(), false);
		HashMap<String, FontEntry> fontEntries = visitor.getFontEntries();

		// Fonts found inside the XObject join this registry, so one SVG font covers uses both
		// inside and outside the form.
		mergeEntries(this.fontEntries, fontEntries);
	}

	/**
	 * Merges the subFonts entries into fontEntries. For fonts already in fontEntries, only the glyphs are merged.
	 */
	private void mergeEntries(HashMap<String, FontEntry> fontEntries, HashMap<String, FontEntry> subFonts) {
		for (String resName : subFonts.keySet()) {
			FontEntry entry = subFonts.get(resName);
			FontEntry existingEntry = fontEntries.get(resName);
			if (existingEntry == null) {
				fontEntries.put(resName, entry);
			} else {
				// The font is already known, so only add its glyph entries.
				existingEntry.glyphs.putAll(entry.glyphs);
			}
		}
	}

	public void assignNames(SVGOptions options, int pageNumber) {
		// Numbering follows HashMap iteration order, so a given font's name is not stable across
		// runs or content changes.
		int fontNum = 0;
		for (FontEntry entry : fontEntries.values()) {
			nameEntry(entry, pageNumber, fontNum++);
			assignGlyphNames(entry, options);
		}
	}

	private void nameEntry(FontEntry entry, int pageNum, int fontNum) {
		// Produces names like "f3-0" for page 3, first entry; names are unique within one page
		// only.
		entry.setName(new StringBuilder().append('f').append(pageNum).append("-").append(fontNum).toString()); //$NON-NLS-1$
	}

	/**
	 * Assigns the text each glyph entry is written with.
	 * <p>
	 * By default a glyph uses its Unicode value when no other glyph in the font shares it. If the TextFidelity
	 * option contains "extract", a glyph whose extracted text is longer than one character uses that text when it
	 * is unique.
	 * <p>
	 * Glyphs that are still unmapped get the next free code starting at 0xE000.
	 */
	public void assignGlyphNames(FontEntry entry, SVGOptions options) {
		TextEncoding encoding = entry.getFont().getEncoding();
		boolean isWinAnsi = false;
		boolean isMacRoman = false;

		if (encoding instanceof FontEncoding) {
			CharEncoding baseEncoding = ((FontEncoding) encoding).getBaseEncoding();
			if (baseEncoding != null) {
				if (baseEncoding.getName().equals("WinAnsiEncoding")) //$NON-NLS-1$
					isWinAnsi = true;
				else if (baseEncoding.getName().equals("MacRomanEncoding")) //$NON-NLS-1$
					isMacRoman = true;
			}
		}

		boolean saveExtraText = false;
		// The result is lowercased without a null check, so the TextFidelity option is expected to
		// always be present.
		String textFidelity = options.getExtraOption("TextFidelity"); //$NON-NLS-1$
		if (textFidelity.toLowerCase().contains("extract")) { //$NON-NLS-1$
			saveExtraText = true;
		}

		Map<Character, GlyphEntry> g = entry.getGlyphs();
		Set<Character> assignedCodes = new HashSet<Character>();

		for (GlyphEntry ge : g.values()) {
			char code = ge.getCode();
			char unicode = ge.getUnicode();

			if (saveExtraText) {
				String glyphName = ge.getGlyphName();

				// Code 160 is the non-breaking space slot in WinAnsi; it and code 32 both map to a
				// plain space.
				if (isWinAnsi && unicode == ' ' && (code == 160 || code == ' ')) {
					ge.setMapped(SPACE_STRING);
					assignedCodes.add(SPACE_CHARACTER);
				} else if (isMacRoman && unicode == ' ' && (code == '*' || code == ' ')) {
					ge.setMapped(SPACE_STRING);
					assignedCodes.add(SPACE_CHARACTER);
				} else if (glyphName.length() > 1) {
					// if the glyph name is composed of more than one character,
					// check if it's unique
					if (isUniqueName(g, glyphName)) {
						ge.setMapped(glyphName);
					}
				} else if (unicode >= ' ') {
					ge.setMapped(Character.toString(unicode));
					assignedCodes.add(new Character(unicode));
				}
			} else {
				// Default text fidelity
				if (isWinAnsi && unicode == 32 && (code == 160 || code == 32)) {
					ge.setMapped(SPACE_STRING);
					assignedCodes.add(SPACE_CHARACTER);
				} else if (isMacRoman && unicode == ' ' && (code == '*' || code == ' ')) {
					ge.setMapped(SPACE_STRING);
					assignedCodes.add(SPACE_CHARACTER);
				} else if (unicode >= 32 && isUniqueUnicode(g, unicode)) {
					ge.setMapped(Character.toString(unicode));
					assignedCodes.add(new Character(unicode));
				}
			}
		}

		// Give the remaining glyphs unused codes starting at 0xE000.
		char c = 0xE000;
		for (GlyphEntry ge : g.values()) {
			if (ge.isAssigned()) {
				continue;
			}
			c = nextFreeChar(c, assignedCodes);
			// Once 0xFFFF is reached the remaining glyphs stay unmapped and getMapped returns null
			// for them.
			if (c == 0xFFFF) {
				break;
			}
			ge.setMapped(Character.toString(c));
			assignedCodes.add(new Character(c));
		}
	}

	/*
	 * Returns the first char from c on that is not in assignedCodes,
	 * or 0xFFFF if there is none.
	 */
	private static char nextFreeChar(char c, Set<Character> assignedCodes) {

		while (true) {
			// Stops at 0xFFFF so the char counter cannot wrap to zero.
			if (c >= 0xFFFF) {
				break;
			} else if (!assignedCodes.contains(new Character(c))) {
				break;
			}

			c++;
		}

		return c;
	}

	/**
	 * Returns true only if at most one glyph entry in the table maps to the passed unicode.
	 */
	private boolean isUniqueUnicode(Map<Character, GlyphEntry> g, char unicode) {
		int count = 0;
		for (GlyphEntry ge : g.values()) {
			if (ge.getUnicode() == unicode)
				count++;

			if (count > 1)
				return false;
		}
		return true;
	}

	private boolean isUniqueName(Map<Character, GlyphEntry> g, String name) {
		int count = 0;
		for (GlyphEntry ge : g.values()) {
			if (name.equals(ge.getGlyphName()))
				count++;

			if (count > 1)
				return false;
		}
		return true;
	}

	/**
	 * Helper class to hold Glyph Entry data
	 */
	public static class GlyphEntry {

		private char code;

		private int width;

		private char unicode;

		private String glyphName;

		private boolean assigned;

		private String mapped;

		private boolean space;

		public GlyphEntry(char code, char unicode, String glyphName) {
			this.code = code;
			this.unicode = unicode;
			this.glyphName = glyphName;
			this.assigned = false;
		}

		@Override
		public boolean equals(Object object) {

			// Check for null and compare run-time types
			if (object instanceof GlyphEntry) {
				// Equality and hashCode use only the font code, consistent with the glyph maps
				// keyed by code.
				if (code == ((GlyphEntry) object).code) // only the font code is compared
					return true;
				return false;

			}
			return false;
		}

		/**
		 * Orders by descending code, the reverse of the TreeMap's natural Character order.
		 */
		public int compareTo(GlyphEntry b) {

			if (b.code < code)
				return -1;
			else if (b.code > code)
				return 1;
			return 0;
		}

		@Override
		public int hashCode() {
			// override the hash code to return the character code for the key
			return code;
		}

		public char getCode() {
			return code;
		}

		public void setUnicode(char unicode) {
			this.unicode = unicode;
		}

		public char getUnicode() {
			return unicode;
		}

		public String getGlyphName() {
			return glyphName;
		}

		public void setAssigned(boolean assigned) {
			this.assigned = assigned;
		}

		public boolean isAssigned() {
			return assigned;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * Sets the text this glyph is written with and marks the glyph as assigned.
		 */
		public void setMapped(String mapped) {
			this.mapped = mapped;
			assigned = true;
		}

		/**
		 * @return the text this glyph is written with
		 */
		public String getMapped() {
			return mapped;
		}

		/**
		 * @return the font code of the glyph (same as getCode)
		 */
		public char getCharCode() {
			return code;
		}

		/**
		 * Sets the font code the glyph is written with.
		 */
		public void setCharCode(char code) {
			this.code = code;
		}

		/**
		 * @return the text the glyph is written with: its whole text when the glyph stands for
		 *         several characters (a ligature), else its assigned Unicode character
		 */
		public String getText() {
			if (glyphName != null && glyphName.length() > 1) {
				return glyphName;
			}
			return String.valueOf(unicode);
		}

		/**
		 * Marks the glyph as drawing nothing (a blank, such as a space).
		 */
		public void setSpace(boolean space) {
			this.space = space;
		}

		public boolean isSpace() {
			return space;
		}
	}

	/**
	 * Helper class to hold Font Entry data
	 */
	public static class FontEntry {

		/**
		 * Font from PDF
		 */
		private FontBase2 font;
		/**
		 * Name for SVG
		 */
		private String name;
		/**
		 * Map created from glyphs in PDF
		 */
		private TreeMap<Character, GlyphEntry> glyphs;

		/**
		 * Creates a new FontEntry
		 */
		public FontEntry() {
			glyphs = new TreeMap<Character, GlyphEntry>();
		}

		public FontBase2 getFont() {
			return font;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public TreeMap<Character, GlyphEntry> getGlyphs() {
			return glyphs;
		}

		/**
		 * Collects glyph information
		 */
		private void collectGlyphs(AbstractTextOperator aTextOperator, GraphicsParams params) {

			Iterator glyphLists = aTextOperator.getMetrics(params).getRuns().iterator();
			while (glyphLists.hasNext()) {
				for (GlyphSource.GlyphEntry glyph : (List<GlyphSource.GlyphEntry>) glyphLists.next()) {

					char unicode;
					if (glyph.text.length() == 1) {
						unicode = glyph.text.charAt(0);
						// The replacement character carries no Unicode information, so the font
						// code stands in as the Unicode value.
						if (unicode == 0xFFFD) {
							// The replacement char means the Unicode value is not known,
							// so keep the original code instead.
							unicode = glyph.charCode;
						}
					} else {
						// 0xFFFF marks text of zero or several chars; assignCodes later moves such
						// glyphs into the private-use range.
						unicode = 0xFFFF; // character not assigned
					}
					GlyphEntry gEntry = new GlyphEntry(glyph.charCode, unicode, glyph.text);
					gEntry.setWidth((int) glyph.width);
					// A later glyph with the same code replaces the earlier entry, so width and
					// text come from the last occurrence.
					glyphs.put(glyph.charCode, gEntry);
				}
			}
		}

		/**
		 * Adds char to the glyph list
		 */
		private void addChars(String str) {

			char[] chars = str.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// Paint-message text has no font mapping, so each char serves as its own code,
				// Unicode value and name.
				GlyphEntry gEntry = new GlyphEntry(chars[i], chars[i], String.valueOf(chars[i]));
				glyphs.put(chars[i], gEntry);
			}
		}

		/**
		 * Assigns character codes to the glyph entries
		 */
		public void assignCodes() {

			Map<Character, GlyphEntry> g = getGlyphs();
			Set<Character> invalidCodes = new HashSet<Character>();
			Set<Character> assignedCodes = new HashSet<Character>();

			for (GlyphEntry ge : g.values()) {
				char reportedCode = ge.getUnicode();

				boolean reportedCodeOpen = true;
				// Control characters below 32 and 127 up to 158 cannot be written as text, so they
				// are remapped.
				if (reportedCode < 32) {
					reportedCodeOpen = false;
				} else if (reportedCode >= 127 && reportedCode < 159) {
					reportedCodeOpen = false;
				} else if (reportedCode == ' ' && !(font instanceof Type3Font) && !SvgUtils.isEmptyShape(font.getGlyphOutline(ge.getCode()))) {
					// A space whose glyph is not blank is not kept as a space
					reportedCodeOpen = false;
				}

				if (reportedCodeOpen) {
					assignedCodes.add(reportedCode);
				} else {
					// 0xFFFF falls through to here as well and gets one remapped code; the last
					// loop then sees no 0xFFFF value left.
					invalidCodes.add(reportedCode);
				}
			}

			// Move the invalid and non-Unicode values into an unused range starting at 0xE000.
			char c = 0xE000;

			for (Character ch : invalidCodes) {
				// Each invalid value gets one code, shared by every glyph that reported that
				// value, e.g. two glyphs reporting 5 both become 0xE000.
				while (assignedCodes.contains(c)) {
					c++;
				}
				assignedCodes.add(c);

				// Assign all GlyphEntries in the table that had code 'ch'.
				for (GlyphEntry ge : g.values()) {
					if (ge.getUnicode() == ch.charValue()) {
						ge.setUnicode(c);
					}
				}
			}

			for (GlyphEntry ge : g.values()) {
				if (ge.getUnicode() == 0xFFFF) {
					while (true) {
						// Codes stop short of 0xF900, keeping the CJK compatibility block free;
						// past that the glyph keeps 0xFFFF.
						if (c == 0xF900) {
							LicenseValidator.debugPrint("ERROR - can't determine Unicode value for character: " + ge.getGlyphName()); //$NON-NLS-1$
							break;
						}

						if (!assignedCodes.contains(c)) {
							assignedCodes.add(c);
							ge.setUnicode(c);
							break;
						}
						c++;
					}
				}
			}
		}
	}
}
