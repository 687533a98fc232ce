/*
 * Wraps a PDF font dictionary, inherited from PdfFontObject, as a FontResource. It lazily creates
 * a FontBase2 descriptor through the document's text renderer and caches names, flags and the font
 * program read from it or from the FontDescriptor dictionary. Strings are encoded to bytes through
 * the font's encoding, embedded encoding or descriptor. Those bytes are written as text runs with
 * a ContentStreamWriter. Bidirectional text is split into runs, and Arabic runs are shaped by AWT
 * and placed glyph by glyph. Equality compares dictionary contents, and the hash is built from
 * BaseFont, Subtype and Encoding.
 */
package com.solvalio.pdf.font3;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.FontDescriptor;
import com.solvalio.font3.FontEngine;
import com.solvalio.font3.FontInstance;
import com.solvalio.font3.FontMappings;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.PdfDocEncoding2;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.resources.FontResource;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PdfFontResource extends PdfFontObject implements FontResource {
	/**
	 * Created on first use by getDescriptor or getScaledDescriptor unless a constructor supplied
	 * it.
	 */
	private FontBase2 descriptor = null;
	private FontProgram encoding;
	private boolean subsetted = false;
	private String baseFontName = null, familyName = null;
	/**
	 * Boxed so that null means "not loaded yet"; getDescriptorFlags then calls loadNames, which
	 * fills it.
	 */
	private Integer descriptorFlags = null;

	private OpenTypeFont2 fontProgram = null;
	/**
	 * Glyph-id substitutions applied only in the Arabic path of drawBidiText; setGlyphMap replaces
	 * all entries with a copy of the given map.
	 */
	private Map<Integer, Integer> glyphMap = new HashMap<Integer, Integer>();

	/**
	 * Six uppercase letters and a plus sign, as in "ABCDEF+Arial". Matching names lose their first
	 * seven characters via substring(7).
	 */
	private final static String SUBSET_PREFIX_PATTERN = "[A-Z]{6}[+].*";
	/**
	 * -1 means getStyle derives the style from the name or the FontDescriptor on every call.
	 */
	private int style = -1;
	/**
	 * When set, getDisplayName returns this instead of the name without subset prefix.
	 */
	private String overrideName;

	public void setGlyphMap(Map<Integer, Integer> glyphMap) {
		this.glyphMap.clear();
		this.glyphMap.putAll(glyphMap);
	}

	public PdfFontResource(PageResourceManager resMgr, PdfReference ref) {
		super(resMgr, ref);
	}

	public PdfFontResource(PageResourceManager resources, PdfDictionary resObj) {
		super(resources, resObj);
	}

	/**
	 * Takes the dictionary from the descriptor, with no resource manager, and preloads the names
	 * so loadNames is not needed.
	 */
	public PdfFontResource(FontBase2 descriptor) {
		super((PageResourceManager) null, (PdfReference) null);

		reference = descriptor.getFontDict();

		this.descriptor = descriptor;

		setBaseFontName(descriptor.getFontName());
		setFamilyName(descriptor.getDisplayName());

		setDescriptorFlags(descriptor.getCapHeight());
	}

	public PdfFontResource(FontBase2 descriptor, PdfDictionary fontDict) {
		super(null, fontDict);
		this.descriptor = descriptor;

		setBaseFontName(descriptor.getFontName());
		setFamilyName(descriptor.getDisplayName());

		setDescriptorFlags(descriptor.getCapHeight());
	}

	@Override
	public String getFontName() throws PDFException {
		// Reads only the descriptor's name, without loadNames' FontDescriptor fallback.
		if (baseFontName == null)
			baseFontName = getDescriptor().getFontName();
		return baseFontName;
	}

	@Override
	public boolean isEmbedded() throws PDFException {
		// For a Type0 font, loadFontDescriptor looks in the first descendant font, so that is
		// where the font file is checked.
		FontDescriptor fd = loadFontDescriptor();
		if (fd != null)
			return fd.hasFontFile();

		return false;
	}

	/**
	 * The font dictionary; the same as getDictionary.
	 */
	public PdfDictionary getFontDictionary() throws PDFException {
		return getDictionary();
	}

	public PdfReference getFontObject() {
		return getObject();
	}

	public PdfReference getResourceKey() {
		return getObject();
	}

	/**
	 * The descriptor of this font at the size; the same as getScaledDescriptor.
	 */
	public FontBase2 deriveFont(float size) throws PDFException {
		return getScaledDescriptor(size);
	}

	public void setSubsetted(boolean subsetted) {
		this.subsetted = subsetted;
	}

	public boolean isSubsetted() {
		return subsetted;
	}

	public void setEncoding(FontProgram encoding) {
		this.encoding = encoding;
	}

	public FontProgram getEncoding() {
		return encoding;
	}

	/**
	 * True only when the font is not Type0, has no FontDescriptor, has no Encoding or a
	 * WinAnsiEncoding/MacRomanEncoding name, and FontMappings knows its BaseFont. Any exception,
	 * such as a failed cast, yields false. For example, /Helvetica with /WinAnsiEncoding and no
	 * descriptor is standard if the mapping has Helvetica.
	 */
	public boolean isStandardFont() {
		try {
			PdfDictionary fontDict = getDictionary();

			// Ensure this is neither a Type0 font nor a font with a descriptor
			PdfObject subtype = fontDict.getResolved("Subtype");
			if (subtype != null && subtype.isNameEqual("Type0"))
				return false;

			PdfDictionary fontFile = (PdfDictionary) fontDict.getResolved("FontDescriptor");
			if (fontFile != null)
				return false;

			PdfObject encoding = fontDict.getResolved("Encoding");
			if (encoding instanceof PdfDictionary)
				return false;

			if (encoding != null && !"WinAnsiEncoding".equals(encoding.getText()) && !"MacRomanEncoding".equals(encoding.getText()))
				return false;

			PdfObject lbf = fontDict.getResolved("BaseFont");
			String fontName = "";
			if (lbf != null)
				fontName = lbf.getText();

			if (FontMappings.getStandardFont(fontName) != null)
				return true;

		} catch (Exception e) {
		}

		return false;
	}

	public Font deriveAwtFont(Font f) throws PDFException {
		return PdfFont.create(this, f);
	}

	public PdfFont getSizedFont(float size) throws PDFException {
		return PdfFont.create(this, size);
	}

	public PdfFont getTransformedFont(float size, AffineTransform at) throws PDFException {
		return PdfFont.create(this, size, at);
	}

	public FontBase2 getDescriptor() throws PDFException {
		// -1f is passed as the size; scaled variants come from getScaledDescriptor.
		if (descriptor == null)
			descriptor = document.getTextRenderer().createFont(getDictionary(), -1f, null);

		return descriptor;
	}

	public FontBase2 getScaledDescriptor(float size) throws PDFException {
		if (descriptor == null)
			descriptor = document.getTextRenderer().createFont(getDictionary(), -1f, null);

		// A new derived descriptor is returned on each call; only the unscaled one is cached.
		return descriptor.deriveFont(size);
	}

	/**
	 * Fills familyName, baseFontName and descriptorFlags together. Names missing from the
	 * descriptor are taken from the FontDescriptor dictionary.
	 */
	private void loadNames() throws PDFException {
		FontBase2 desc = getDescriptor();
		familyName = desc.getDisplayName();
		baseFontName = desc.getFontName();

		// Check if we have a proper descriptor so we can get the font name from
		// there if not already specified
		if (familyName == null || baseFontName == null) {
			FontDescriptor fg = loadFontDescriptor();
			if (fg != null) {
				if (familyName == null)
					familyName = fg.getFontFamily();

				if (baseFontName == null)
					baseFontName = fg.getFontName();
			}
		}

		// For example, base name "ABCDEF+Arial-Bold" with no family gives family "Arial-Bold".
		if (familyName == null) {
			if (hasSubsetPrefix())
				familyName = baseFontName.substring(7);
			else
				familyName = baseFontName;
		}

		descriptorFlags = desc.getCapHeight();
	}

	/**
	 * For Type0 fonts the descriptor comes from DescendantFonts[0]. Returns null when no
	 * FontDescriptor dictionary exists.
	 */
	private FontDescriptor loadFontDescriptor() throws PDFException {
		PdfDictionary fd = null;

		PdfDictionary fontDict = getDictionary();

		PdfObject subtype = fontDict.getResolved("Subtype");
		if (subtype != null && subtype.isNameEqual("Type0")) { // Composite font
			PdfArray descendentFonts = (PdfArray) fontDict.getResolved("DescendantFonts");
			PdfDictionary descendentFont = (PdfDictionary) descendentFonts.get(0);
			fd = (PdfDictionary) descendentFont.getResolved("FontDescriptor");
		} else {
			fd = (PdfDictionary) fontDict.getResolved("FontDescriptor");
		}

		if (fd != null)
			return new FontDescriptor(fd);

		return null;
	}

	/**
	 * Sets the font family name.
	 */
	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/**
	 * Returns the family name of the font.
	 * 
	 * @return Font family name
	 */
	public String getFamilyName() throws PDFException {
		if (familyName == null)
			loadNames();

		return familyName;
	}

	public void setDescriptorFlags(int descriptorFlags) {
		this.descriptorFlags = descriptorFlags;
	}

	/**
	 * Returns the descriptor flags, loading them on first use.
	 */
	public int getDescriptorFlags() throws PDFException {
		if (descriptorFlags == null)
			loadNames();

		return descriptorFlags;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Precedence is the explicit style, then a ",Bold", ",Italic" or ",BoldItalic" suffix, then
	 * FontDescriptor Flags and FontWeight. For example, Flags 0x60 has bit 0x40 set, so italic;
	 * FontWeight 700 is at least 600, so bold; the result is Font.BOLD|Font.ITALIC = 3. FontWeight
	 * defaults to 400, which is not bold.
	 */
	public int getStyle() throws PDFException {
		if (style != -1)
			return style;

		boolean bold = false;
		boolean italic = false;

		// Check if the font name includes the style as suffix
		String baseFontName = getNameWithoutSubset();
		if (baseFontName.endsWith(",Bold"))
			bold = true;
		else if (baseFontName.endsWith(",Italic"))
			italic = true;
		else if (baseFontName.endsWith(",BoldItalic")) {
			bold = true;
			italic = true;
		} else {
			PdfDictionary fd = null;

			PdfDictionary fontDict = getDictionary();
			PdfObject subtype = fontDict.getResolved("Subtype");
			if (subtype != null && subtype.isNameEqual("Type0")) { // Composite
																	// font
				PdfArray descendentFonts = (PdfArray) fontDict.getResolved("DescendantFonts");
				PdfDictionary descendentFont = (PdfDictionary) descendentFonts.get(0);
				fd = (PdfDictionary) descendentFont.getResolved("FontDescriptor");
			} else
				fd = (PdfDictionary) fontDict.getResolved("FontDescriptor");

			if (fd != null) {
				int flags = StringUtil.toInt(fd.getResolved("Flags"));
				// Italic flag
				if ((flags & 0x40) > 0)
					italic = true;

				int fontWeight = StringUtil.toIntOrDefault(fd.getResolved("FontWeight"), 400);
				if (fontWeight >= 600)
					bold = true;
			}
		}

		int style = 0;

		if (italic)
			style |= Font.ITALIC;

		if (bold)
			style |= Font.BOLD;

		// When neither bold nor italic was found, the descriptor flags value is returned in place
		// of 0.
		if (style == 0)
			style = getDescriptorFlags();

		return style;
	}

	public void setBaseFontName(String baseFontName) {
		this.baseFontName = baseFontName;
	}

	/**
	 * Get the raw font name from the font resource.
	 */
	public String getBaseFontName() throws PDFException {
		if (baseFontName == null)
			loadNames();

		return baseFontName;
	}

	/**
	 * Returns true if this is a simple font, that is, not a Type0 font.
	 */
	public boolean isSimpleFont() throws PDFException {
		return !getDictionary().getResolved("Subtype").isNameEqual("Type0");
	}

	/**
	 * Loaded once and cached. If loadFont returns false the field goes back to null, so the next
	 * call tries again. If it throws, the trace is printed and the instance is still cached.
	 */
	public OpenTypeFont2 getFontProgram() {
		if (fontProgram != null)
			return fontProgram;

		fontProgram = new OpenTypeFont2(this);

		try {
			if (!fontProgram.loadFont()) {
				fontProgram = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fontProgram;
	}

	/**
	 * Draws bytes that are already encoded, using the installed font's size. Nothing is drawn when
	 * the font entry has no reference to name in the page resources.
	 */
	public static void drawEncodedText(PageResources resources, ContentStreamWriter csw, byte[] textBytes, PdfFont installedFont, int rendering, AffineTransform af) throws PDFException {
		PdfFontResource resource = installedFont.getFontEntry();
		String resName = resolveEncodingName(resources, resource);

		if (resName == null)
			return;

		drawEncoded(csw, installedFont.getSize2D(), resName, rendering, af, textBytes, false);
	}

	/**
	 * Text that needs no bidi handling is encoded and drawn as one run. Otherwise each bidi run is
	 * handled separately: Arabic right-to-left runs are shaped by AWT and drawn glyph by glyph,
	 * and other runs are encoded through encodeText.
	 */
	public void drawBidiText(PageResources resources, ContentStreamWriter csw, String text, float pointSize, int rendering, AffineTransform af, boolean rightToLeft, PdfFont pdfFont) throws PDFException {
		PdfFontResource resource = this;
		String resName = resolveEncodingName(resources, resource);

		AffineTransform af2;
		// A copy is made so the caller's transform is never modified.
		if (af == null) {
			af2 = new AffineTransform();
		} else {
			af2 = new AffineTransform(af);
		}

		if (Bidi.requiresBidi(text.toCharArray(), 0, text.length()) || rightToLeft) {
			int rtl = Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT;
			if (rightToLeft)
				rtl = Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT;

			Bidi bidiText = new Bidi(text, rtl);

			for (int seq = 0; seq < bidiText.getRunCount(); seq++) {
				int start = bidiText.getRunStart(seq);
				int limit = bidiText.getRunLimit(seq);

				boolean reversed = false;
				// Only a run level of exactly 1 counts as reversed.
				if (bidiText.getRunLevel(seq) == 1)
					reversed = true;

				FontRenderContext frc = new FontRenderContext(af, true, true);

				int layoutFlags = 0;
				if (bidiText.getRunLevel(seq) == 1)
					layoutFlags = Font.LAYOUT_RIGHT_TO_LEFT;

				String t = text.substring(start, limit);
				// Non-Arabic reversed runs are mirrored here and then reversed character by
				// character in encodeText.
				if (reversed && !containsArabic(t))
					t = FontUtils.mirrorText(t);

				if (reversed && containsArabic(t)) {

					String s = t;

					// AWT shaping with the right-to-left flag returns glyph ids plus x,y position
					// pairs, so posArr is twice the glyph count long.
					GlyphVector glyphVector = pdfFont.layoutGlyphVector(frc, s.toCharArray(), 0, s.length(), layoutFlags);
					int[] codeArr = glyphVector.getGlyphCodes(0, glyphVector.getNumGlyphs(), (int[]) null);
					float[] posArr = glyphVector.getGlyphPositions(0, glyphVector.getNumGlyphs(), (float[]) null);
					float[] advances = new float[glyphVector.getNumGlyphs()];

					int numBlanks = 0;
					for (int x = 0; x < codeArr.length; x++) {
						// Glyph codes at or above 0xfffe are counted as blanks and removed,
						// together with their advances and positions.
						if (codeArr[x] >= 0xfffe) {
							numBlanks++;
						}

						advances[x] = glyphVector.getGlyphMetrics(x).getAdvanceX();
					}

					// For example, codes [5, 0xffff, 7] become [5, 7], and the kept positions are
					// the pairs for indices 0 and 2.
					if (numBlanks > 0) {
						int[] tempArr = new int[codeArr.length - numBlanks];
						float[] tempAdvs = new float[codeArr.length - numBlanks];
						float[] tempPos = new float[(codeArr.length - numBlanks) * 2];
						int index = 0;

						for (int x = 0; x < codeArr.length; x++) {
							if (codeArr[x] < 0xfffe) {
								tempArr[index] = codeArr[x];
								tempAdvs[index] = advances[x];
								tempPos[index * 2] = posArr[x * 2];
								tempPos[index * 2 + 1] = posArr[x * 2 + 1];
								index++;
							}
						}

						codeArr = tempArr;
						advances = tempAdvs;
						posArr = tempPos;
					}

					// remap glyph codes through the glyph map
					for (int x = 0; x < codeArr.length; x++) {
						Integer code = glyphMap.get(codeArr[x]);
						if (code != null)
							codeArr[x] = code;
					}

					// Each glyph id is written as two big-endian bytes; for example, 0x0123
					// becomes 0x01, 0x23.
					byte[] codes = new byte[codeArr.length * 2];
					for (int x = 0; x < codeArr.length; x++) {
						codes[x * 2] = (byte) (codeArr[x] >> 8);
						codes[x * 2 + 1] = (byte) (codeArr[x] & 0xff);
					}

					float nextY = 0, deltaY = 0, deltaX = 0, nextX = 0;

					List<Object> runs = new ArrayList<Object>();
					int lastStart = 0;

					// When the first glyph is not at the origin, the run list starts with its
					// position as an offset.
					if (posArr[0] != 0 || posArr[1] != 0) {
						nextX = posArr[0];
						nextY = posArr[1];
						runs.add(new Point2D.Float(posArr[0], posArr[1]));

					}

					// width of the current run
					float advance = advances[0];

					// A new segment starts when a glyph is not where the segment start plus the
					// accumulated advances puts it. For example, with a start at 0 and advances 5
					// and 6, glyph 2 is expected at 11; if it sits at 12, the bytes for glyphs 0
					// and 1 are emitted, followed by the offset (12, 0) from the previous segment
					// start.
					for (int x = 1; x < advances.length; x++) {
						deltaX = posArr[x * 2];
						deltaY = posArr[x * 2 + 1];

						if (advance + nextX != deltaX || nextY != deltaY) {
							byte[] temp = new byte[2 * (x - lastStart)];
							System.arraycopy(codes, lastStart * 2, temp, 0, temp.length);
							runs.add(temp);

							lastStart = x;
							runs.add(new Point2D.Float(deltaX - nextX, deltaY - nextY));
							nextX = deltaX;
							nextY = deltaY;
							advance = 0;
						}

						advance += advances[x];
					}

					// The final segment is always appended, even when no break occurred.
					byte[] temp = new byte[2 * (advances.length - lastStart)];
					System.arraycopy(codes, lastStart * 2, temp, 0, temp.length);
					runs.add(temp);

					// Write text substrings to content stream
					drawRuns(csw, pointSize, resName, rendering, af2, runs);
				} else {
					byte[] data = encodeText(t, reversed);
					drawEncoded(csw, pointSize, resName, rendering, af2, data, false);
				}
			}
		} else {
			byte[] data = encodeText(text, false);
			drawEncoded(csw, pointSize, resName, rendering, af2, data, false);
		}
	}

	/**
	 * The y axis is flipped on a clone, so the shared transform stays the same for later runs.
	 */
	private void drawRuns(ContentStreamWriter csw, float pointSize, String resName, int rendering, AffineTransform af, List<Object> runs) throws PDFException {
		csw.setTextRenderMode(rendering);
		AffineTransform af2 = (AffineTransform) af.clone();
		af2.scale(1.0d, -1.0);
		csw.writeTextPath(runs, resName, pointSize, af2);
	}

	public static boolean containsArabic(String s) {
		for (int x = 0; x < s.length(); x++) {
			if (isArabicChar(s.charAt(x)))
				return true;
		}

		return false;
	}

	/**
	 * Covers U+0600–U+077F: the Arabic, Syriac and Arabic Supplement blocks.
	 */
	public static boolean isArabicChar(char c) {
		if ((c >= 0x600 && c <= 0x6ff) || (c >= 0x700 && c <= 0x74f) || (c >= 0x750 && c <= 0x77f))
			return true;

		return false;
	}

	/**
	 * Returns null when the font has no reference; drawEncodedText then draws nothing.
	 */
	public static String resolveEncodingName(PageResources resources, PdfFontResource fontEntry) throws PDFException {
		String resName = null;
		PdfReference ref = fontEntry.getObject();
		if (ref != null) {
			resName = resources.nameFont(ref, null);
		}

		return resName;
	}

	/**
	 * Reversal simply inverts the character order; for example, "abc" becomes "cba". A no-break
	 * space then becomes a space and a soft hyphen becomes '-'. The FontProgram is looked up from
	 * the descriptor's engine when unset, and stored with setEncoding.
	 */
	public byte[] encodeText(String text, boolean reversed) throws PDFException {
		if (reversed) {
			String rtl = "";
			for (int x = text.length() - 1; x >= 0; x--)
				rtl += text.charAt(x);
			text = rtl;
		}

		byte[] data;
		// Normalize certain characters in the incoming text, before encoding
		text = text.replace('\u00A0', ' ');
		// Convert soft hyphen to a dash
		text = text.replace('\u00AD', '-');

		FontProgram fe = null;
		FontBase2 fd = null;

		fe = getEncoding();
		if (fe == null) {
			fd = getDescriptor();
			FontEngine fe2 = fd.getEngine();
			if (fe2 instanceof FontInstance)
				fe = ((FontInstance) fe2).getFontProgram();

			setEncoding(fe);
		}

		// A standard Symbol font uses String.getBytes with the platform default charset. Other
		// simple fonts use the encoding from PdfFontFactory.loadEncoding, or the descriptor when
		// that returns null. Composite fonts always use the descriptor.
		if (isSimpleFont()) {
			PdfDictionary fontDict = getDictionary();

			CharEncoding ce = null;

			if (isStandardFont() && "Symbol".equals(getBaseFontName())) {
				PdfDocEncoding2.getInstance();
				data = text.getBytes();
			} else {

				if (fe != null)
					ce = fe.getEncoding();

				CharEncoding embeddedEnc = PdfFontFactory.loadEncoding(getBaseFontName(), fontDict, ce, fe);

				if (embeddedEnc == null) {
					if (fd == null)
						fd = getDescriptor();

					data = fd.encodeString(text, false);
				} else
					data = embeddedEnc.encode(text, false);
			}
		} else {
			if (fd == null)
				fd = getDescriptor();

			data = fd.encodeString(text, false);
		}

		return data;
	}

	/**
	 * Writes one TextRun. The transform is cloned before its y axis is flipped, so the caller's
	 * transform is not changed.
	 */
	public static void drawEncoded(ContentStreamWriter csw, float pointSize, String resName, int rendering, AffineTransform af, byte[] data, boolean rightToLeft) throws PDFException {

		csw.setTextRenderMode(rendering);
		List<ContentStreamWriter.TextRun> runs = new LinkedList<ContentStreamWriter.TextRun>();

		ContentStreamWriter.TextRun run = csw.new TextRun();
		runs.add(run);

		run.xform = (AffineTransform) af.clone();
		run.xform.scale(1, -1);
		run.fontResName = resName;
		run.pointSize = pointSize;
		run.encodedText = data;

		// Write text substrings to content stream
		csw.writeTextRuns(runs);
	}

	/**
	 * Equality is decided by FontEmbedder.compareDictionaries; any exception counts as unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PdfFontResource) {
			try {
				return FontEmbedder.compareDictionaries(getDictionary(), ((PdfFontResource) obj).getDictionary());
			} catch (Exception e) {
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Builds a string from the BaseFont name, the Subtype name and describeEncoding, then
		// hashes it; on a PDFException the trace is printed and the partial string is used.
		String hash = "";

		try {
			PdfDictionary fontDict = getDictionary();
			PdfName baseFont = (PdfName) fontDict.getResolved("BaseFont");

			if (baseFont != null)
				hash = baseFont.getName();

			PdfName subtype = (PdfName) fontDict.getResolved("Subtype");
			if (subtype != null)
				hash += subtype.getName();

			PdfObject encoding = fontDict.getResolved("Encoding");
			if (encoding != null) {
				hash += describeEncoding(encoding);
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}

		return hash.hashCode();
	}

	/**
	 * A name gives its own text. A dictionary gives its BaseEncoding name plus the first name in
	 * Differences followed by the array size. For example, BaseEncoding WinAnsiEncoding with
	 * Differences [32 /space /a] gives "WinAnsiEncodingspace3". Anything else gives "".
	 */
	private static String describeEncoding(PdfObject encoding) {
		if (encoding instanceof PdfName) {
			return ((PdfName) encoding).getName();
		} else if (encoding instanceof PdfDictionary) {
			PdfDictionary encDict = (PdfDictionary) encoding;

			try {
				String hash = "";

				PdfName be = (PdfName) encDict.getResolved("BaseEncoding");
				if (be != null)
					hash += be.getName();

				PdfArray diff = (PdfArray) encDict.getResolved("Differences");
				if (diff != null) {
					for (int x = 0; x < diff.size(); x++) {
						PdfObject diffObj = diff.get(x);
						if (diffObj instanceof PdfName) {
							hash += ((PdfName) diffObj).getName() + diff.size();
							break;
						}
					}
				}

				return hash;
			} catch (PDFException e) {
			}
		}

		return "";
	}

	/**
	 * At most one style suffix is removed, and an override name is stripped the same way.
	 */
	public String getStrippedName() throws PDFException {
		String displayName = getDisplayName();

		// Strip the style suffix
		if (displayName.endsWith(",Bold")) {
			displayName = displayName.substring(0, displayName.length() - ",Bold".length());
		} else if (displayName.endsWith(",Italic")) {
			displayName = displayName.substring(0, displayName.length() - ",Italic".length());
		} else if (displayName.endsWith(",BoldItalic")) {
			displayName = displayName.substring(0, displayName.length() - ",BoldItalic".length());
		}
		return displayName;
	}

	public void setOverrideName(String familyName) {
		overrideName = familyName;
	}

	/**
	 * Returns the name to use when displaying the font
	 */
	public String getDisplayName() throws PDFException {
		if (overrideName == null)
			return getNameWithoutSubset();

		return overrideName;
	}

	/**
	 * Return the name of the font for this resource, with any subset prefix
	 * removed. If the font resource has no subset prefix, the original font
	 * name is returned.
	 * 
	 * @return Cleaned name (e.g. ABCDEF+Arial => Arial)
	 */
	public String getNameWithoutSubset() throws PDFException {
		String fn = getBaseFontName();

		if (hasSubsetPrefix()) {
			// Seven characters are the six-letter tag and the plus sign.
			return fn.substring(7);
		}

		return fn;
	}

	/**
	 * @return true if the font name begins with a subset prefix
	 */
	public boolean hasSubsetPrefix() throws PDFException {
		return getBaseFontName().matches(SUBSET_PREFIX_PATTERN);
	}

	@Override
	public String toString() {
		try {
			// The reference is printed with generation 0; if the name cannot be loaded,
			// Object.toString is used.
			return "Font Resource: " + dictionary.getObjectNumber() + " 0 R " + getBaseFontName();
		} catch (PDFException e) {
			return super.toString();
		}
	}
}
