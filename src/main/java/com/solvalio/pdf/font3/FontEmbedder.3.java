package com.solvalio.pdf.font3;

import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds PDF font dictionaries: a standard Helvetica font, the bundled QOCR font and fonts
 * embedded from TrueType or OpenType files. Font file work goes through static methods looked up
 * by reflection on cmapClass, so loadQSfntly() must run before any such lookup.
 */
public class FontEmbedder {
	private PageResourceManager fontSource;

	private List<PdfFontResource> embeddedFonts;

	/**
	 * Reference to be reused
	 */
	private PdfReference cachedRef = null;

	/**
	 * Font tool class whose static methods are called through reflection
	 */
	private static Class<?> cmapClass = null;

	public static final int FORMAT_TYPE_2 = 2;

	public static final int FLAG_3 = 3;

	public static final int FLAG_SYMBOLIC = 5;

	public static final int FLAG_SCRIPT = 7;

	public static final int BACKSPACE = 8;

	public static final int LINE_FEED = 10;

	public static final int FLAG_11 = 11;

	public static final int CARRIAGE_RETURN = 13;

	private FontRegistry charRanges;

	public static class CidSystemInfo {
		String registry;
		String ordering;
		int supplement;

		CidSystemInfo(String registry, String ordering, int supplement) {
			this.registry = registry;
			this.ordering = ordering;
			this.supplement = supplement;
		}
	}

	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<String, CidSystemInfo>();

	private static Set<String> cmapNames;

	private static Hashtable<String, FontCacheEntry> fontCache;

	private static Hashtable<String, Integer> nameIndex;

	private int avgWidth;

	private int defaultWidth;

	/**
	 * Returns the Helvetica font reference, adding the font object once.
	 */
	public PdfReference getHelveticaFont(DocumentParser parser) {
		// The dictionary is added only on the first call. Later calls return the same reference,
		// even when a different parser is passed.
		if (cachedRef == null) {
			PdfDictionary dict = new PdfDictionary();
			
			dict.putEntry("Type", new PdfName("Font"));
			dict.putEntry("Subtype", new PdfName("Type1"));
			dict.putEntry("BaseFont", new PdfName("Helvetica"));
			dict.putEntry("Encoding", new PdfName("WinAnsiEncoding"));
			cachedRef = parser.addObject(dict);
		}
		return cachedRef;
	}

	/**
	 * Embeds the bundled QOCR font as a Type0 font resource.
	 */
	public PdfFontResource createOcrFont() throws PDFException {
		InputStream is = null;
		
		try {
			is = FontEmbedder.class.getResourceAsStream("/fonts/qocr.cff");
			
			PdfDictionary fontdict = new PdfDictionary();
			
			fontdict.putEntry("Type", new PdfName("Font"));
			fontdict.putEntry("BaseFont", new PdfName("QOCR"));
			fontdict.putEntry("Encoding", new PdfName("Identity-H"));
			fontdict.putEntry("Subtype", new PdfName("Type0"));
			fontdict.putEntry("ToUnicode", new PdfObjectReference(createIdentityCMap()));

			PdfArray arr = new PdfArray();
			fontdict.putEntry("DescendantFonts", arr);

			PdfDictionary descendant = new PdfDictionary();

			arr.setElement(0, new PdfObjectReference(descendant));
			descendant.putEntry("Type", new PdfName("Font"));
			descendant.putEntry("BaseFont", new PdfName("QOCR"));
			descendant.putEntry("DW", new PdfNumber2(500));
			descendant.putEntry("Subtype", new PdfName("CIDFontType0"));

			PdfDictionary psbSys = new PdfDictionary();
			descendant.putEntry("CIDSystemInfo", new PdfObjectReference(psbSys));
			psbSys.putEntry("Ordering", new PdfString("Identity"));
			psbSys.putEntry("Registry", new PdfString("Adobe"));
			psbSys.putEntry("Supplement", new PdfNumber2(0));

			// This box agrees with the Descent of -250 and the width of 500 used for DW and
			// MissingWidth.
			PdfArray bboxArr = new PdfArray();
			bboxArr.add(new PdfNumber2(0));
			bboxArr.add(new PdfNumber2(-250));
			bboxArr.add(new PdfNumber2(500));
			bboxArr.add(new PdfNumber2(500));

			byte[] data = StreamUtils.readBytes(is);
			PdfStream ff = new PdfStream();
			ff.putEntry("Filter", new PdfName("FlateDecode"));
			ff.setCompressedData(data);
			ff.putEntry("Subtype", new PdfName("CIDFontType0C"));

			PdfDictionary fd = new PdfDictionary();
			descendant.putEntry("FontDescriptor", new PdfObjectReference(fd));

			fd.putEntry("Type", new PdfName("FontDescriptor"));
			fd.putEntry("FontName", new PdfName("QOCR"));
			// Flags 4 sets only the Symbolic bit of the font descriptor.
			fd.putEntry("Flags", new PdfNumber2(4));
			fd.putEntry("ItalicAngle", new PdfNumber2(0));
			fd.putEntry("Ascent", new PdfNumber2(1000));
			fd.putEntry("Descent", new PdfNumber2(-250));
			fd.putEntry("CapHeight", new PdfNumber2(1000));
			fd.putEntry("StemV", new PdfNumber2(1000));
			fd.putEntry("StemH", new PdfNumber2(100));
			fd.putEntry("XHeight", new PdfNumber2(1000));
			fd.putEntry("MissingWidth", new PdfNumber2(500));
			fd.putEntry("FontBBox", bboxArr);
			fd.putEntry("FontFile3", new PdfObjectReference(ff));

			return cacheFont(findCachedFont(fontdict), fontdict);
		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
			throw new PDFException("Embedding OCR font from file", ex);
		}
	}

	/**
	 * Returns the members of ofCharacters that the font's Unicode cmap maps to a glyph. An empty
	 * input gives an empty set. The font file is loaded again on every call.
	 */
	public Set<Character> filterSupportedChars(String fontFilePath, int fontIndex, Set<Character> ofCharacters) throws PDFException {
		loadQSfntly();

		Object opentypeMgr = null;

		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });

			Object openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);

			Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", new Class[] { Object.class });

			@SuppressWarnings("unchecked")
			Map<Character, Integer> cmap = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, openTypeFont);

			Set<Character> supportedChars = new HashSet<Character>();
			Integer gid;

			for (Character character : ofCharacters) {
				gid = cmap.get(character);

				// An entry of 65023 is dropped just like an unmapped character.
				if (gid == null || gid == 65023) {
					continue;
				}

				supportedChars.add(character);
			}

			return supportedChars;
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}
	}

	/**
	 * Returns every character of every page text that has a glyph. Texts are scanned one char at a
	 * time, so each half of a surrogate pair is looked up on its own. Page texts must not be null.
	 */
	public Set<Character> findSupportedChars(String fontFilePath, int fontIndex, Map<Integer, String> documentPages) throws PDFException {
		loadQSfntly();

		Object opentypeMgr = null;

		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });

			Object openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);

			Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", new Class[] { Object.class });

			@SuppressWarnings("unchecked")
			Map<Character, Integer> cmap = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, openTypeFont);

			Set<Character> supportedChars = new HashSet<Character>();
			Integer gid;

			for (String pageText : documentPages.values()) {
				for (char character : pageText.toCharArray()) {
					gid = cmap.get(character);

					if (gid == null || gid == 65023) {
						continue;
					}

					supportedChars.add(character);
				}
			}

			return supportedChars;
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}
	}

	/**
	 * Embeds a TrueType or OpenType font file as a font resource, subsetted to
	 * the given characters when a subset is required.
	 */
	public PdfFontResource embedFont(String fontFilePath, int fontIndex, AppearanceState appearanceState, Set<Character> charSet) throws PDFException, IOException {
		// A null or empty path is rejected before any font file is opened.
		if (fontFilePath == null || fontFilePath.isEmpty()) {
			throw new PDFException("fontFilePath is null or empty.");
		}

		AppearanceState state = appearanceState;

		// With no state given, a WinAnsi TrueType font is built at medium level with active set.
		if (state == null) {
			state = new AppearanceState();
			state.setLevel(AppearanceState.LEVEL_MEDIUM);
			state.setLabel("WinAnsiEncoding");
			state.setActive(true);
		}

		OpenTypeFont otf = new OpenTypeFont(fontFilePath, fontIndex);
		otf.readFontTables();

		if (!otf.canEmbed()) {
			throw new PDFException("Embedding not allowed for this font.");
		} else if (otf.isBitmapOnly()) {
			throw new PDFException("Bitmap-only embedding not supported.");
		}

		RenderSettings renderSettings = new RenderSettings();

		renderSettings.setEncoding(state.getLabel());

		if (state.getLabel() == null) {
			renderSettings.setReadOnly(false);
		} else {
			// Read-only is true exactly when the label is a key of cidSystemInfos. It selects the
			// Type0 branch further down.
			renderSettings.setReadOnly(cidSystemInfos.containsKey(state.getLabel()));
		}

		// Only CID encodings whose name ends in -V become printable, and the Type0 branch then
		// always throws for them.
		if (renderSettings.isReadOnly() && state.getLabel().endsWith("-V")) {
			renderSettings.setPrintable(true);
		} else {
			renderSettings.setPrintable(false);
		}

		renderSettings.setHidden(state.isLocked());

		// We need a charSet always when we want a subset...
		renderSettings.setRequired(charSet != null && otf.canSubset() && !renderSettings.isHidden());

		// first we have to load the font into a var for further modification
		loadQSfntly();

		Object opentypeMgr = null;
		Object openTypeFont;

		try {
			Method loadFont = cmapClass.getMethod("loadFont", new Class[] { String.class, Integer.class, Boolean.class });
			openTypeFont = loadFont.invoke(cmapClass, fontFilePath, fontIndex, true);
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}

		PdfDictionary ofdf;
		try {
			String fontName;
			PdfObjectReference ref;

			boolean italic = false;
			boolean bold = false;

			// A known single-byte encoding defines the characters to embed
			if (!renderSettings.isRequired() && state.isActive() && renderSettings.getEncoding() != null) {
				CharEncoding ce = CharEncoding.forName(renderSettings.getEncoding());
				char ch;

				if (ce != null) {
					charSet = new HashSet<Character>();

					// Every byte whose mapped character is not U+FFFD joins the set, so the subset
					// covers the whole encoding.
					for (int i = 0; i <= 0xff; i++) {
						if ((ch = ce.mapByte((byte) i)) != '\ufffd') {
							charSet.add(ch);
						}
					}

					renderSettings.setRequired(true);
				}
			}

			// Nonzero marks the font as symbolic
			int flags = 0;

			fontName = otf.getFullName();

			// charSet is never null inside this block. Required is set only when charSet is
			// non-null or was just filled from an encoding. When it is the caller's set, the
			// caller's set gains U+FFFD, space and newline.
			if (renderSettings.isRequired()) {
				if (state.isEnabled()) {
					// If no wanted character is mapped, the call fails. If only some are mapped,
					// it fails at LEVEL_LOW or when the state is active; otherwise it goes on with
					// the partial font.
					int charsMapped = countMappedChars(openTypeFont, charSet);
					if (charsMapped == 0) {
						throw new PDFException("Font doesn't have any of needed characters.");
					} else if (charsMapped < charSet.size()) {
						if (state.getLevel() == AppearanceState.LEVEL_LOW) {
							throw new PDFException("Font missing characters for archive.");
						} else if (state.isActive()) {
							throw new PDFException("Font missing subset characters.");
						}
					}
				}

				// Always include the replacement character, space and newline
				if (!charSet.contains('\ufffd')) {
					charSet.add('\ufffd');
				}

				if (!charSet.contains(' ')) {
					charSet.add(' ');
				}

				if (!charSet.contains('\n')) {
					charSet.add('\n');
				}

				if (charSet != null) {
					Method subsetFont = cmapClass.getMethod("subsetFont", new Class[] { Object.class, Boolean.class, Set.class });

					openTypeFont = subsetFont.invoke(cmapClass, openTypeFont, state.isVisible(), charSet);

					// Random six-letter subset tag not used by any loaded font
					String allowedchars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
					String tag = "";
					boolean uniqueTag = false;
					List<PdfFontResource> fonts = loadFonts();

					// Retries until no loaded font has a BaseFont starting with the tag. There are
					// 26^6 = 308,915,776 possible tags. The result looks like "ABCDEF+FullName".
					while (!uniqueTag) {
						tag = "";
						Random rand = new Random();

						for (int i = 1; i <= 6; i++) {
							int charpos = rand.nextInt(26);
							tag += allowedchars.substring(charpos, charpos + 1);
						}

						uniqueTag = true;

						for (PdfFontResource res : fonts) {
							String fname = StringUtil.stringValue(res.getDictionary().getResolved("BaseFont"));

							if (fname != null && fname.startsWith(tag)) {
								uniqueTag = false;
								break;
							}
						}
					}

					fontName = tag + "+" + fontName;
				}
			}

			ofdf = new PdfDictionary();

			ofdf.putEntry("Type", new PdfName("Font"));

			PdfArray widthArray;
			int maxCharacterWidth = -1;
			PdfDictionary fontDesc;
			// A label outside cidSystemInfos produces a simple TrueType font.
			if (!renderSettings.isReadOnly()) { // simple TrueType font
				ofdf.putEntry("BaseFont", new PdfName(fontName));
				ofdf.putEntry("Subtype", new PdfName("TrueType"));

				if (renderSettings.getEncoding() != null) {
					ofdf.putEntry("Encoding", new PdfName(renderSettings.getEncoding()));
				}

				// 256 and -1 are sentinels. If no code maps to a wanted character, FirstChar is
				// 256, LastChar is -1 and Widths is empty. With WinAnsiEncoding and the set
				// {'A','B'}, FirstChar is 65, LastChar is 66 and there are two widths.
				int beginChar = 256;
				int endChar = -1;
				int width, code;
				char ch;
				Set<Character> cache = null;
				if (charSet != null)
					cache = new HashSet<Character>(charSet);

				CharEncoding ce;
				// With no encoding, codes are laid out by StandardEncoding, but no Encoding entry
				// is written.
				if (renderSettings.getEncoding() == null)
					ce = CharEncoding.forName("StandardEncoding");
				else
					ce = CharEncoding.forName(renderSettings.getEncoding());

				char[] charMap = ce.getCharTable();

				// find the first and last codes that map to a wanted character
				for (code = 0; code <= 0xff; code++) {
					ch = charMap[code];

					if (ch != '\ufffd') {
						if (cache == null || cache.contains(ch)) {
							if (code < beginChar)
								beginChar = code;
							if (code > endChar)
								endChar = code;
						}
					}
				}

				ofdf.putEntry("FirstChar", new PdfNumber2(beginChar));
				ofdf.putEntry("LastChar", new PdfNumber2(endChar));

				long totalAvgWidth = 0;
				long widthCount = 0;

				Set<Character> unicodeRefSet;
				if (charSet == null)
					unicodeRefSet = null;
				else
					unicodeRefSet = new HashSet<Character>(charSet);

				int missingWidth = otf.getFirstAdvance();

				widthArray = new PdfArray();
				// Widths holds exactly one entry per code from FirstChar to LastChar. Codes whose
				// character is not wanted get the first advance, and they count toward neither the
				// average nor the maximum.
				for (code = beginChar; code <= endChar; code++) {
					ch = charMap[code];

					if (unicodeRefSet == null || unicodeRefSet.contains(ch)) {
						width = otf.getCharWidth(ch);

						if (width > maxCharacterWidth) {
							maxCharacterWidth = width;
						}

						totalAvgWidth += width;
						widthCount++;

						widthArray.add(new PdfNumber2(width));
					} else {
						widthArray.add(new PdfNumber2(missingWidth));
					}
				}

				ofdf.putEntry("Widths", new PdfObjectReference(widthArray));

				// avgWidth is an instance field. It keeps the value from an earlier call when
				// nothing is counted here, and the Type0 branch never sets it.
				if (widthCount > 0) {
					this.avgWidth = (int) (totalAvgWidth / widthCount);
				}

				fontDesc = ofdf;
			} else {
				// Type0 font with a CIDFontType2 descendant
				ofdf.putEntry("Subtype", new PdfName("Type0"));
				ofdf.putEntry("BaseFont", new PdfName(fontName));
				ofdf.putEntry("Encoding", new PdfName(renderSettings.getEncoding()));

				ofdf.putEntry("ToUnicode", new PdfObjectReference(buildGidToUnicodeCMap(openTypeFont, charSet, null)));

				PdfArray descendants = new PdfArray();

				ofdf.putEntry("DescendantFonts", new PdfObjectReference(descendants));

				PdfDictionary cidFont = new PdfDictionary();
				// The descendant is stored inline, while the array itself is written as a
				// reference.
				descendants.setElement(0, cidFont);

				cidFont.putEntry("Type", new PdfName("Font"));
				cidFont.putEntry("Subtype", new PdfName("CIDFontType2"));

				cidFont.putEntry("BaseFont", new PdfName(fontName));

				if (renderSettings.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					Method getUnitsPerEm = cmapClass.getMethod("getUnitsPerEm", new Class[] { Object.class });

					int unitsPerEm = (Integer) getUnitsPerEm.invoke(cmapClass, openTypeFont);

					Method getNumGlyphs = cmapClass.getMethod("getNumGlyphs", new Class[] { Object.class });

					int numGlyphs = (Integer) getNumGlyphs.invoke(cmapClass, openTypeFont);

					Method getHWidths = cmapClass.getMethod("getHWidths", new Class[] { Object.class, Integer.class, Integer.class });

					List<Integer> widths = (List<Integer>) getHWidths.invoke(cmapClass, openTypeFont, unitsPerEm, numGlyphs);

					widthArray = buildCodeRanges(numGlyphs, widths, unitsPerEm);

					// Only a stored value of -1 is replaced by the first advance; any other value
					// is written as DW unchanged.
					if (defaultWidth == -1) {
						this.defaultWidth = otf.getFirstAdvance();
					}

					cidFont.putEntry("DW", new PdfNumber2(this.defaultWidth));

					cidFont.putEntry("W", new PdfObjectReference(widthArray));
				}

				ref = null;
				// This is never null here, because the Type0 branch is taken only when
				// cidSystemInfos contains the encoding.
				CidSystemInfo info = cidSystemInfos.get(renderSettings.getEncoding());

				PdfDictionary cidSysInfo = new PdfDictionary();

				cidFont.putEntry("CIDSystemInfo", new PdfObjectReference(cidSysInfo));
				cidSysInfo.putEntry("Ordering", new PdfString(info.ordering));
				cidSysInfo.putEntry("Registry", new PdfString(info.registry));
				cidSysInfo.putEntry("Supplement", new PdfNumber2(info.supplement));

				// Identity means each CID is used directly as the glyph index.
				cidFont.putEntry("CIDToGIDMap", new PdfName("Identity"));

				fontDesc = cidFont;
			}

			// font descriptor
			PdfDictionary fd = new PdfDictionary();
			fontDesc.putEntry("FontDescriptor", new PdfObjectReference(fd));

			fd.putEntry("Type", new PdfName("FontDescriptor"));

			fd.putEntry("FontName", new PdfName(fontName));

			fd.putEntry("FontFamily", new PdfString(otf.getFamilyName()));

			Method getFontWeight = cmapClass.getMethod("getFontWeight", new Class[] { Object.class });
			int fontWeight = (Integer) getFontWeight.invoke(cmapClass, openTypeFont);
			// A weight above 500 counts as bold. A weight of 0 leaves FontWeight out.
			if (fontWeight > 500)
				bold = true;
			if (fontWeight != 0) {
				fd.putEntry("FontWeight", new PdfNumber2(fontWeight));
			}

			Rectangle fontBounds = otf.getBounds();

			PdfArray arr = new PdfArray();
			arr.add(new PdfNumber2((int) fontBounds.getMinX()));
			arr.add(new PdfNumber2((int) fontBounds.getMinY()));
			arr.add(new PdfNumber2((int) fontBounds.getMaxX()));
			arr.add(new PdfNumber2((int) fontBounds.getMaxY()));
			fd.putEntry("FontBBox", new PdfObjectReference(arr));

			Method getItalicAngle = cmapClass.getMethod("getItalicAngle", new Class[] { Object.class });

			Double angle = (Double) getItalicAngle.invoke(cmapClass, openTypeFont);

			fd.putEntry("ItalicAngle", new PdfNumber(angle));

			// Any non-zero angle, positive or negative, marks the font as italic.
			if (angle != 0)
				italic = true;

			// symbolic (4) or nonsymbolic (32) descriptor flag
			int fontFlags = 0;
			// flags is never changed from 0 above, so this always sets 32, the Nonsymbolic bit.
			if (flags != 0) {
				fontFlags |= 4;
			} else {
				fontFlags |= 32;
			}

			if (italic) {
				// 0x40 is the Italic bit of the descriptor flags.
				fontFlags |= 0x40;
			}

			fd.putEntry("Flags", new PdfNumber2(fontFlags));

			fd.putEntry("Ascent", new PdfNumber2(Math.round(otf.getAscent())));

			// Scales to 1000 units per em. A fallback ascent of 1434 at 2048 units per em gives
			// 700.
			fd.putEntry("CapHeight", new PdfNumber2(Math.round(1000 * otf.getFallbackAscent() / otf.getUnitsPerEm())));

			fd.putEntry("Descent", new PdfNumber2(Math.round(otf.getDescent())));
			fd.putEntry("StemV", new PdfNumber2(0));

			// A value of -1 means there is no height to write.
			if (otf.getFallbackDescent() != -1) {
				fd.putEntry("XHeight", new PdfNumber2(otf.getFallbackDescent()));
			}

			if (this.avgWidth >= 0) {
				fd.putEntry("AvgWidth", new PdfNumber2(this.avgWidth));
			}

			if (maxCharacterWidth >= 0) {
				fd.putEntry("MaxWidth", new PdfNumber2(maxCharacterWidth));
			}

			if (otf.getFirstAdvance() > 0) {
				fd.putEntry("MissingWidth", new PdfNumber2(otf.getFirstAdvance()));
			}

			Method saveFontToStream = cmapClass.getMethod("saveFontToStream", new Class[] { Object.class });

			byte[] fontStream = (byte[]) saveFontToStream.invoke(cmapClass, openTypeFont);

			PdfStream ff = new PdfStream();
			ff.putEntry("Filter", new PdfName("FlateDecode"));
			ff.setCompressedData(fontStream);
			// Length1 is the byte count of the font data as returned by saveFontToStream.
			ff.putEntry("Length1", new PdfNumber2(fontStream.length));

			fd.putEntry("FontFile2", new PdfObjectReference(ff));

			PdfFontResource resource = cacheFont(findCachedFont(ofdf), ofdf);
			resource.setBaseFontName(fontName);
			resource.setFamilyName(otf.getFamilyName());
			resource.setDescriptorFlags(FontUtils.styleFlags(bold, italic));
			return resource;
		} catch (Exception ae) {
			// Every failure is logged with the path and index, then rethrown with the original
			// exception as its cause.
			LicenseValidator.debugPrint("getEmbeddedFontResource() for " + fontFilePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(ae);
			throw new PDFException(ae.getMessage(), ae);
		}
	}

}
