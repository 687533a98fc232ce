package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.util.LicenseValidator;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

// Embeds a font file and builds its PDF font dictionary and font descriptor.
public class FontEmbedder {

	private DocumentResources fontSource;
	private List<PdfFontResource> embeddedFonts;

	private static Class<?> cmapClass = null;

	static final public int FORMAT_TYPE_2 = 2;
	static final public int FLAG_3 = 3;
	static final public int FLAG_SYMBOLIC = 5;
	static final public int FLAG_SCRIPT = 7;
	static final public int BACKSPACE = 8;
	static final public int LINE_FEED = 10;
	static final public int FLAG_11 = 11;
	static final public int CARRIAGE_RETURN = 13;
	private FontRegistry charRanges;
	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<>();

	private static Set<String> cmapNames;
	private static Hashtable<String, FontCacheEntry> fontCache;
	private static Hashtable<String, Integer> nameIndex;
	private int avgWidth;
	private int defaultWidth;

	public static class CidSystemInfo {
		CidSystemInfo(String registry, String ordering, int supplement) {
			this.registry = registry;
			this.ordering = ordering;
			this.supplement = supplement;
		}

		String registry;
		String ordering;
		int supplement;
	}

	public PdfFontResource embedFont(String ttfFilePath, int fontIndex, AppearanceState appearanceSettings,
			Map<Integer, String> fonMap) throws PDFException, IOException {
		if ((ttfFilePath == null) || (ttfFilePath.isEmpty())) {
			throw new PDFException("fontFilePath is null or empty.");
		}

		// If no appearance settings are supplied, then use default setting
		if (appearanceSettings == null) {
			appearanceSettings = new AppearanceState();
			appearanceSettings.setLevel(AppearanceState.LEVEL_MEDIUM);
			appearanceSettings.setLabel("WinAnsiEncoding");
			appearanceSettings.setActive(true);
		}

		// fonMap keys are glyph ids, values are the unicode text they map to.
		HashSet<Character> reqChars = new HashSet<Character>();
		for (String target : fonMap.values()) {
			for (char c : target.toCharArray()) {
				reqChars.add(c);
			}
		}

		OpenTypeFont fontProgram = new OpenTypeFont(ttfFilePath, fontIndex);
		fontProgram.readFontTables();

		if (!fontProgram.canEmbed())
			throw new PDFException("Embedding not allowed for this font."); //$NON-NLS-1$

		if (fontProgram.isBitmapOnly())
			throw new PDFException("Bitmap-only embedding not supported."); //$NON-NLS-1$

		RenderSettings renderSetting = new RenderSettings();
		renderSetting.setName(appearanceSettings.getLabel());
		if (appearanceSettings.getLabel() == null) {
			renderSetting.setReadOnly(false);
		} else {
			// Only labels that are keys of cidSystemInfos select the Type0/CID path, which later
			// reads CidSystemInfo by encoding name.
			renderSetting.setReadOnly(cidSystemInfos.containsKey(appearanceSettings.getLabel()));
		}

		// Labels ending in "-V" name vertical CMaps; these mark the setting printable, and the
		// Type0 branch then throws.
		if (renderSetting.isReadOnly() && appearanceSettings.getLabel().endsWith("-V")) {
			renderSetting.setPrintable(true);
		} else {
			renderSetting.setPrintable(false);
		}

		renderSetting.setHidden(appearanceSettings.isLocked());
		// Subsetting needs a glyph map, a font that permits subsetting and an appearance that is
		// not locked.
		renderSetting.setRequired(
				fonMap != null && fontProgram.canSubset() && !renderSetting.isHidden());
		// If it is required then it will deal with subsetting down

		// Open font file
		loadQSfntly();
		Object cmap = null;
		// The font is loaded by reflection on cmapClass, which loadQSfntly sets up; any failure
		// becomes a PDFException carrying only the message.
		try {
			cmap = cmapClass.getMethod("loadFont", String.class, Integer.class, Boolean.class)
					.invoke(cmapClass, ttfFilePath, fontIndex, true);
		} catch (Exception e) {
			throw new PDFException(e.getMessage());
		}

		try {
			boolean isItalic = false;
			boolean isBold = false;

			// When not already subsetting but an encoding is active, the required set becomes
			// every character the 8-bit encoding defines (U+FFFD marks undefined codes), and
			// subsetting is switched on.
			if (!renderSetting.isRequired() && appearanceSettings.isActive() && renderSetting.getEncoding() != null) {
				CharEncoding enc = CharEncoding.forName(renderSetting.getEncoding());
				if (enc != null) {
					reqChars = new HashSet<Character>();
					for (int i = 0; i < 256; i++) {
						char c = enc.mapByte((byte) i);
						if (c != '\ufffd') {
							reqChars.add(c);
						}
					}

					renderSetting.setRequired(true);
				}
			}

			int isMonospaced = 0;
			String fontName = fontProgram.getFullName();
			Map<Integer, Integer> originalToNewIndices = new HashMap<Integer, Integer>();
			if (renderSetting.isRequired()) {
				if (appearanceSettings.isEnabled()) {
					// Check that the font has the needed glyphs
					int mappedCount = countMappedChars(cmap, reqChars);
					if (mappedCount == 0) {
						throw new PDFException("Font doesn't have any of needed characters.");
					} else if (mappedCount < reqChars.size()) {
						if (appearanceSettings.getLevel() == AppearanceState.LEVEL_LOW) {
							throw new PDFException("Font missing characters for archive.");
						} else if (appearanceSettings.isActive()) {
							throw new PDFException("Font missing subset characters.");
						}
					}
				}

				// Add mandatory characters.
				if (!reqChars.contains('\ufffd')) {
					reqChars.add('\ufffd');
				}

				if (!reqChars.contains(' ')) {
					reqChars.add(' ');
				}

				if (!reqChars.contains('\n')) {
					reqChars.add('\n');
				}

				if (fonMap != null) {
					// The copy is handed to the subsetting call and read again after it, so
					// whatever ids the call leaves in the set take part in the renumbering.
					Set<Integer> newGids = new HashSet<Integer>(fonMap.keySet());
					cmap = cmapClass.getMethod("subsetFontAndAddRequiredGIDs", Object.class, Boolean.class, Set.class)
							.invoke(cmapClass, cmap, appearanceSettings.isVisible(), newGids);

					// Need to remap fonMap to include new index of subset font
					Map<Integer, String> newFontMap = new HashMap<Integer, String>();
					List<Integer> sortedNewGidsList = new ArrayList<Integer>(newGids);
					Collections.sort(sortedNewGidsList);
					for (int i = 0; i < sortedNewGidsList.size(); i++) {
						// New glyph ids are each old id's rank in the sorted set, so ids {3, 17,
						// 40} become 0, 1 and 2, and fonMap keys are rewritten to match.
						originalToNewIndices.put(sortedNewGidsList.get(i), i);
					}

					for (Integer v : fonMap.keySet()) {
						String value = fonMap.get(v);
						newFontMap.put(originalToNewIndices.get(v), value);
					}

					fonMap = newFontMap;
				}

				// Change font name to random as fonts are subset
				boolean bFound = true;
				String charList = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				String randName = "";
				List<PdfFontResource> fontResources = loadFonts();
				while (bFound) {
					bFound = false;
					randName = "";

					Random rr = new Random();
					for (int ii = 1; ii <= 6; ii++) {
						int nPos = rr.nextInt(26); // To get number between
													// 0-25
						randName += charList.substring(nPos, nPos + 1);
					}

					// Ensure name does not exist in embedded fonts
					for (PdfFontResource fr : fontResources) {
						PdfDictionary fontDict = fr.getFontDict();
						String majobBaseFontName = StringUtil.toText(fontDict.getEntry("BaseFont"));
						if (majobBaseFontName != null && majobBaseFontName.startsWith(randName)) {
							bFound = true;
							break;
						}
					}
				}

				fontName = randName + "+" + fontName;
			}

			PdfFontResource fr = null;
			PdfDictionary mainDict = new PdfDictionary();
			mainDict.putEntry("Type", new PdfName("Font"));
			PdfDictionary descendantFont = null;
			int maxWidth = -1;
			// firstChar starts above any 8-bit code and lastChar below zero, so the first kept
			// code sets both; if none is kept they stay 256 and -1.
			int firstChar = 256;
			if (renderSetting.isReadOnly()) {
				// Need Type0 font
				mainDict.putEntry("Subtype", new PdfName("Type0"));
				mainDict.putEntry("BaseFont", new PdfName(fontName));
				mainDict.putEntry("Encoding", new PdfName(renderSetting.getEncoding()));

				mainDict.putEntry("ToUnicode", new PdfObjectReference(buildToUnicode(cmap, fonMap, null)));
				// Add the single descendant font
				PdfArray descendantFonts = new PdfArray();
				mainDict.putEntry("DescendantFonts", new PdfObjectReference(descendantFonts));
				descendantFont = new PdfDictionary();
				descendantFonts.setElement(0, descendantFont);
				descendantFont.putEntry("Type", new PdfName("Font"));
				descendantFont.putEntry("Subtype", new PdfName("CIDFontType2"));
				descendantFont.putEntry("BaseFont", new PdfName(fontName));
				// Widths
				if (renderSetting.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					int emUnits = (Integer) cmapClass.getMethod("getUnitsPerEm", Object.class).invoke(cmapClass, cmap);
					int numberOfGlyphs = (Integer) cmapClass.getMethod("getNumGlyphs", Object.class).invoke(cmapClass,
							cmap);
					// Compress into ranges if possible.
					@SuppressWarnings("unchecked")
					List<Integer> advances = (List<Integer>) cmapClass
							.getMethod("getHWidths", Object.class, Integer.class, Integer.class)
							.invoke(cmapClass, cmap, emUnits, numberOfGlyphs);
					// The W array is built from the horizontal advance of every glyph, scaled with
					// the font's units per em.
					PdfArray wArr = buildCodeRanges(numberOfGlyphs, advances, emUnits);

					// -1 means no default width has been set; the field keeps its value across
					// calls.
					if (defaultWidth == -1)
						defaultWidth = fontProgram.getFirstAdvance();
					descendantFont.putEntry("DW", new PdfInteger(defaultWidth));
					descendantFont.putEntry("W", new PdfObjectReference(wArr));
				}

				// CIDSystemInfo
				CidSystemInfo cidSystemInfo = cidSystemInfos.get(renderSetting.getEncoding());
				PdfDictionary sysInfoDict = new PdfDictionary();
				descendantFont.putEntry("CIDSystemInfo", new PdfObjectReference(sysInfoDict));
				sysInfoDict.putEntry("Ordering", new PdfString(cidSystemInfo.ordering));
				sysInfoDict.putEntry("Registry", new PdfString(cidSystemInfo.registry));
				sysInfoDict.putEntry("Supplement", new PdfInteger(cidSystemInfo.supplement));
				// CIDTOGIDMap
				descendantFont.putEntry("CIDToGIDMap", new PdfName("Identity"));
			} else {
				mainDict.putEntry("BaseFont", new PdfName(fontName));
				mainDict.putEntry("Subtype", new PdfName("TrueType"));
				if (renderSetting.getEncoding() != null) {
					mainDict.putEntry("Encoding", new PdfName(renderSetting.getEncoding()));
				}

				int lastChar = -1;

				Set<String> subChars = null;
				if (fonMap != null)
					subChars = new HashSet<String>(fonMap.values());

				CharEncoding enc;
				if (renderSetting.getEncoding() == null) {
					// Without an encoding, use StandardEncoding
					enc = CharEncoding.forName("StandardEncoding");
				} else {
					enc = CharEncoding.forName(renderSetting.getEncoding());
				}
				char[] table = enc.getCharTable();

				// Determine first and last characters
				for (int i = 0; i < 256; i++) {
					char c = table[i];
					if (c == 0xfffd)
						continue;

					// Skip characters not present
					if (subChars != null && !subChars.contains(Character.toString(c)))
						continue;

					if (i < firstChar)
						firstChar = i;
					if (i > lastChar)
						lastChar = i;
				}

				mainDict.putEntry("FirstChar", new PdfInteger(firstChar));
				mainDict.putEntry("LastChar", new PdfInteger(lastChar));

				long sum = 0;
				long count = 0;

				HashSet<String> mappedChars = new HashSet<String>(fonMap.values());

				int firstAdvance = fontProgram.getFirstAdvance();

				PdfArray widthArr = new PdfArray();
				// Widths holds lastChar - firstChar + 1 entries, e.g. 95 for codes 32 to 126;
				// unmapped codes get the first advance and are left out of the average and
				// maximum.
				for (int i = firstChar; i <= lastChar; i++) {
					// Look up the character for the code and use its width.
					char c = table[i];
					if (mappedChars != null && !mappedChars.contains(Character.toString(c))) {
						// Unmapped codes get the default advance
						widthArr.add(new PdfInteger(firstAdvance));
						continue;
					}

					int width = fontProgram.getCharWidth(c);
					if (width > maxWidth) {
						maxWidth = width;
					}
					sum += width;
					++count;
					widthArr.add(new PdfInteger(width));
				}
				mainDict.putEntry("Widths", new PdfObjectReference(widthArr));
				// With nothing counted, avgWidth keeps whatever the field held before; the
				// division truncates, e.g. 1001 over 2 gives 500.
				if (count > 0) {
					avgWidth = (int) (sum / count);
				}
			}

			PdfDictionary fdDict = new PdfDictionary();
			// For Type0 the descriptor belongs on the descendant CIDFont, otherwise on the font
			// dictionary itself.
			PdfDictionary targetDict = renderSetting.isReadOnly() ? descendantFont : mainDict;
			targetDict.putEntry("FontDescriptor", new PdfObjectReference(fdDict));

			fdDict.putEntry("Type", new PdfName("FontDescriptor"));

			fdDict.putEntry("FontName", new PdfName(fontName));
			fdDict.putEntry("FontFamily", new PdfString(fontProgram.getFamilyName()));

			int weight = (Integer) cmapClass.getMethod("getFontWeight", Object.class).invoke(cmapClass, cmap);
			// Weights above 500 count as bold; a weight of 0 leaves FontWeight out.
			if (weight > 500) {
				isBold = true;
			}

			if (weight != 0)
				fdDict.putEntry("FontWeight", new PdfInteger(weight));

			Rectangle bBox = fontProgram.getBounds();
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfInteger((int) bBox.getMinX()));
			bbox.add(new PdfInteger((int) bBox.getMinY()));
			bbox.add(new PdfInteger((int) bBox.getMaxX()));
			bbox.add(new PdfInteger((int) bBox.getMaxY()));
			fdDict.putEntry("FontBBox", new PdfObjectReference(bbox));

			Double italicAngle = (Double) cmapClass.getMethod("getItalicAngle", Object.class).invoke(cmapClass, cmap);
			fdDict.putEntry("ItalicAngle", new PdfNumber(italicAngle.doubleValue()));
			if (italicAngle != 0.0)
				isItalic = true;

			// isMonospaced is never changed from 0 above, so the Nonsymbolic bit (32) is always
			// set; 64 is the Italic bit.
			int flagValue = 0;
			if (isMonospaced != 0)
				flagValue |= 4;
			else
				flagValue |= 32;
			if (isItalic)
				flagValue |= 64;

			fdDict.putEntry("Flags", new PdfInteger(flagValue));

			fdDict.putEntry("Ascent", new PdfInteger(Math.round(fontProgram.getAscent())));
			// Scales to 1000 units per em, e.g. 1434 at 2048 units gives 700.
			fdDict.putEntry("CapHeight",
					new PdfInteger(Math.round(1000 * fontProgram.getFallbackAscent() / fontProgram.getUnitsPerEm())));
			fdDict.putEntry("Descent", new PdfInteger(Math.round(fontProgram.getDescent())));
			fdDict.putEntry("StemV", new PdfInteger(0));

			// XHeight only when known; -1 means missing
			if (fontProgram.getFallbackDescent() != -1) {
				fdDict.putEntry("XHeight", new PdfInteger(fontProgram.getFallbackDescent()));
			}

			if (avgWidth >= 0) {
				fdDict.putEntry("AvgWidth", new PdfInteger(avgWidth));
			}

			if (maxWidth >= 0) {
				fdDict.putEntry("MaxWidth", new PdfInteger(maxWidth));
			}

			// By default if the glyph is not present use the default width
			if (fontProgram.getFirstAdvance() > 0)
				fdDict.putEntry("MissingWidth", new PdfInteger(fontProgram.getFirstAdvance()));

			byte[] data = (byte[]) cmapClass.getMethod("saveFontToStream", Object.class).invoke(cmapClass, cmap);
			PdfStream strm = new PdfStream();
			strm.putEntry("Filter", new PdfName("FlateDecode"));
			strm.setCompressedData(data);
			// Length1 is taken from the byte count returned by saveFontToStream.
			strm.putEntry("Length1", new PdfInteger(data.length));
			fdDict.putEntry("FontFile2", new PdfObjectReference(strm));

			fr = cacheFont(findCachedFont(mainDict), mainDict);
			fr.setBaseFontName(fontName);
			fr.setFamilyName(fontProgram.getFamilyName());

			// Determine flags
			fr.setDescriptorFlags(FontUtils.styleFlags(isBold, isItalic));

			// Maps old glyph ids to subset ids; it stays empty when no glyph map was subset.
			fr.setGlyphMap(originalToNewIndices);

			return fr;

		} catch (Exception x) {
			LicenseValidator.debugPrint("getEmbeddedFontResource() for " + ttfFilePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(x);
			// Every failure, including reflection errors, is rethrown as a PDFException that keeps
			// the cause.
			throw new PDFException(x.getMessage(), x);
		}
	}

}
