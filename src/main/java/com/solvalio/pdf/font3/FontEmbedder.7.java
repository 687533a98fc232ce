package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.io2.DocumentParser;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.font3.FontBase2;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.util.LicenseValidator;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds the PDF objects for fonts: embedded standard Type1 programs with their widths and
 * descriptor, CIDSet streams, CMap streams and encoding summaries. All font tables are static and
 * shared by every instance.
 */
public class FontEmbedder {

	private ResourceManager resourceManager;
	private List<PdfFontResource> documentFonts;
	private List<PdfFontResource> addedFonts;
	private PdfReference cachedReference = null;
	/**
	 * Class whose getUnicodeCMapTable method is called by reflection in countMappedChars. It must
	 * be set before that call, or the lookup throws a NullPointerException.
	 */
	private static Class<?> cmapClass = null;
	private static String statusText = "";

	public static final int NULL_CHAR = 0;

	public static final int END_OF_TEXT = 3;

	public static final int BACKSPACE = 0x8;

	public static final int LINE_FEED = 0xa;

	public static final int VERTICAL_TAB = 11;

	public static final int FORM_FEED = 12;

	public static final int CARRIAGE_RETURN = 0xd;

	private FontOptions options;
	/**
	 * Keyed by CMap name. embedCMap and buildEncodingInfo accept only names present here.
	 */
	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<>();
	private static Set<String> fontNames;
	private static Hashtable<String, FontCacheEntry> fontCache;
	private static Hashtable<String, Integer> nameIndex;
	private static Hashtable<String, Integer> fontFlags;
	private int counter;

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

	private class GlyphWidths {
		public PdfArray widths;
		public int maxWidth;

		public GlyphWidths(PdfArray widths, int maxWidth) {
			this.widths = widths;
			this.maxWidth = maxWidth;
		}
	}

	/**
	 * Embeds the standard font fname as a FlateDecode Type1 program. fname must have a lower-case
	 * entry in fontCache, fontFlags and nameIndex, or the lookups below throw a
	 * NullPointerException.
	 */
	private void embedType1Font(PdfFontResource pfr, String fname) throws PDFException {
		FontBase2 font = pfr.getDescriptor();
		PdfDictionary fontDict = pfr.getDictionary();
		DocumentParser parser = fontDict.getParser();
		byte[] bytes = null;
		InputStream is = null;

		try {
			// Extract font data
			is = PdfFontFactory.getStandardFontStream(fname);
			bytes = StreamUtils.readBytes(is);
		} catch (Exception e) {
			throw new PDFException("wrapped exception", e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				if (LicenseValidator.isDevEnabled()) {
					e.printStackTrace();
				}
			}
		}

		//
		// Parse the PFB Format
		//
		int[] segLen = new int[3];
		// parsePfb fills segLen with the three segment lengths, which become Length1, Length2 and
		// Length3 in that order.
		byte[] compressed = parsePfb(bytes, segLen);

		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(compressed);
		stm.putEntry("Length1", new PdfNumber2(segLen[0]));

		stm.putEntry("Length2", new PdfNumber2(segLen[1]));
		stm.putEntry("Length3", new PdfNumber2(segLen[2]));

		// Build FontBBox
		FontCacheEntry fce = fontCache.get(fname.toLowerCase()).getScaled(1000.0f);
		int maxAscent = fce.getMaxAscent();
		int maxDescent = fce.getMaxDescent();

		// Build the font program
		FontProgram fp = null;
		try {
			// A font program that fails to parse is not an error. The widths and box then fall
			// back to the cached metrics.
			fp = FontProgram.open(ByteBuffer.wrap(compressed), null);
		} catch (Exception e) {
			// Couldn't parse font program
		}

		// With no font program, minX stays 0 and the box starts at the origin.
		int maxX = 0, minX = 0;

		if (fp != null) {
			PdfArray widths = new PdfArray();
			TextEncoding enc = font.getEncoding();
			// One width per code 0 to 255. The array length must stay at 256 to agree with
			// FirstChar 0 and LastChar 255.
			for (int i = 0; i < 256; i++) {
				char cu = enc.mapChar((char) i);
				int width = 0;
				try {
					// A glyph that cannot be read gets width 0 and does not stop the loop.
					width = fp.getGlyph(cu, false, false).getWidth();
				} catch (Exception e) {
					// Unable to get glyph width for font
				}

				widths.add(new PdfNumber2(width));
				if (width > maxX)
					maxX = width;
			}

			fontDict.putEntry("Widths", parser.addObject(widths));
			fontDict.putEntry("FirstChar", new PdfNumber2(0));
			fontDict.putEntry("LastChar", new PdfNumber2(255));
		} else {
			GlyphWidths gw = computeWidths(font);
			maxX = gw.maxWidth;
			fontDict.putEntry("Widths", parser.addObject(gw.widths));
			fontDict.putEntry("FirstChar", new PdfNumber2(0));
			fontDict.putEntry("LastChar", new PdfNumber2(255));
		}

		fontDict.removeExact("Name");

		try {
			if (fp != null) {
				// Scaled to 1000 units by dividing by getFlags. For example, getScaleX 1638 over
				// getFlags 2048 gives an ascent of 800. If an exception is thrown partway, the
				// values already set stay and the rest keep their earlier values.
				maxAscent = (int) Math.round(1000.0 * fp.getScaleX() / fp.getFlags());
				maxDescent = -(int) Math.round(1000.0 * fp.getScaleY() / fp.getFlags());
				Rectangle rect = fp.getFontBBox();
				minX = (int) Math.round(1000.0 * rect.getMinX() / fp.getFlags());
				maxX = (int) Math.round(1000.0 * rect.getMaxX() / fp.getFlags());
			}
		} catch (Exception e) {
			LicenseValidator.logThrowable(e);
		}

		PdfArray fontBoxArry = new PdfArray();

		fontBoxArry.add(new PdfNumber2(minX));
		// maxDescent is held as a positive number, so it is negated to give the box bottom and
		// Descent.
		fontBoxArry.add(new PdfNumber2(-maxDescent));
		fontBoxArry.add(new PdfNumber2(maxX));
		fontBoxArry.add(new PdfNumber2(maxAscent));

		//
		// Build FontDescriptor
		//
		PdfDictionary fd = new PdfDictionary();
		fd.putEntry("Type", new PdfName("FontDescriptor"));
		fd.putEntry("Ascent", new PdfNumber2(maxAscent));
		fd.putEntry("CapHeight", new PdfNumber2(maxAscent));
		fd.putEntry("Descent", new PdfNumber2(-maxDescent));
		Integer flag = fontFlags.get(fname.toLowerCase());
		fd.putEntry("Flags", new PdfNumber2(flag.intValue()));
		fd.putEntry("FontBBox", fontBoxArry);
		fd.putEntry("ItalicAngle", new PdfNumber2(0));
		fd.putEntry("StemV", new PdfNumber2(1));

		// Look up the missing width for the font
		Integer width = nameIndex.get(fname.toLowerCase());
		fd.putEntry("MissingWidth", new PdfNumber2(width.intValue()));

		// Setup appropriate keys in the font dictionary
		setType1Keys(fontDict, fname, fd, parser.addObject(stm));

		fontDict.putEntry("FontDescriptor", parser.addObject(fd));
	}

	/**
	 * Sets the Type1 keys on the font dictionary and its font descriptor.
	 */
	private void setType1Keys(PdfDictionary dict, String name, PdfDictionary fd, PdfReference stm) {
		// The same name is used for BaseFont and the descriptor's FontName, so the two always
		// agree.
		dict.putEntry("Subtype", new PdfName("Type1"));
		dict.putEntry("BaseFont", new PdfName(name));
		fd.putEntry("FontName", new PdfName(name));
		fd.putEntry("FontFile", stm);
	}

	/**
	 * Fallback widths for codes 0 to 255, taken from the font's character widths. Also returns the
	 * largest width, which is used as the box's right edge.
	 */
	private GlyphWidths computeWidths(FontBase2 font) {
		PdfArray widths = new PdfArray();
		int maxX = 0;
		for (int i = 0; i < 256; i++) {
			double dw = font.getCharWidth((char) i);
			int gc = font.getGlyphCount();
			int width = Math.round((float) (dw / font.getSize() * gc));
			widths.add(new PdfNumber2(width));
			maxX = Math.max(maxX, width);
		}
		return new GlyphWidths(widths, maxX);
	}

	/**
	 * Writes a CIDSet with one bit per glyph code, from 0 to maxCode. For a Type0 font the
	 * descriptor is taken from the first descendant font. Otherwise it is taken from the
	 * dictionary itself.
	 */
	private void writeCIDSet(PdfDictionary dict, GlyphMapBuilder glyphMap) throws PDFException, IOException {
		PdfDictionary fontDesc = null;
		PdfObject subType = dict.getResolved("Subtype");
		if (subType != null && subType.isNameEqual("Type0")) {
			PdfArray arry = (PdfArray) dict.getResolved("DescendantFonts");
			PdfDictionary cidFont = (PdfDictionary) arry.getResolved(0);
			fontDesc = (PdfDictionary) cidFont.getResolved("FontDescriptor");

		} else {
			fontDesc = (PdfDictionary) dict.getResolved("FontDescriptor");
		}

		Set<Integer> glyphCodes = glyphMap.getGlyphCodes();
		int maxCode = glyphMap.getMaxCode();
		// Rounds up to whole bytes. For example, maxCode 9 needs 10 bits, so 2 bytes.
		int arrySize = (int) Math.ceil((maxCode + 1) / 8.0);
		byte[] cidSet = new byte[arrySize];
		int cid = 0;
		for (int i = 0; i < arrySize; i++) {
			int value = 0;
			for (int j = 0; j <= 7; j++) {
				if (glyphCodes.contains(cid)) {
					// Bits are filled from the most significant end. With codes {0, 9}, byte 0 is
					// 0x80 and byte 1 is 0x40. Bits past maxCode are 0 unless those codes are in
					// the set.
					value = (value << 1) + 1;
				} else {
					value <<= 1;
				}
				cid++;
			}
			cidSet[i] = (byte) (value & 0xFF);
		}

		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(cidSet);
		PdfReference cidRef = resourceManager.getDocument().addObject(stm);
		fontDesc.putEntry("CIDSet", cidRef);
	}

	/**
	 * Embeds the named CMap resource from /cmaps/. A missing resource throws a PDFException. A
	 * name with no entry in cidSystemInfos throws a NullPointerException when the CIDSystemInfo is
	 * built.
	 */
	public void embedCMap(PdfDictionary fontDict, String cmap) throws PDFException, IOException {
		InputStream is = getClass().getResourceAsStream("/cmaps/" + cmap);
		if (is == null) {
			throw new PDFException("Invalid CMap name: " + cmap);
		}
		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(readAll(is));
		stm.putEntry("Type", new PdfName("CMap"));
		stm.putEntry("CMapName", new PdfName(cmap));
		PdfDictionary ci = new PdfDictionary();
		stm.putEntry("CIDSystemInfo", ci);
		CidSystemInfo info = cidSystemInfos.get(cmap);
		ci.putEntry("Registry", new PdfString(info.registry));
		ci.putEntry("Ordering", new PdfString(info.ordering));
		ci.putEntry("Supplement", new PdfNumber2(info.supplement));
		fontDict.putEntry("Encoding", resourceManager.getDocument().addObject(stm));
	}

	@SuppressWarnings("unchecked")
	private int countMappedChars(Object type0Font, Set<Character> chars) throws PDFException, Exception {
		Method getUnicodeCMapTable = cmapClass.getMethod("getUnicodeCMapTable", Object.class);
		Map<Character, Integer> mapTable = (Map<Character, Integer>) getUnicodeCMapTable.invoke(cmapClass, type0Font);
		int mapped = 0;
		for (Character ch : chars) {
			Integer code = mapTable.get(ch);
			if (code != null && code != 0xfdff) {
				mapped++;
			}
		}
		return mapped;
	}

	/**
	 * Summarizes a font's encoding. A Type0 font is read-only and is named only if its CMap is
	 * known. A simple font is named only for WinAnsiEncoding or MacRomanEncoding. Anything else is
	 * flagged with a description.
	 */
	private static FontSource buildEncodingInfo(PdfFontResource pfr, FontSpec spec, Set<Character> glyphSet) throws PDFException {
		FontSource info = new FontSource();
		PdfDictionary fontDict = pfr.getDictionary();
		PdfObject subType = fontDict.getResolved("Subtype");
		PdfObject encoding = fontDict.getResolved("Encoding");

		if (subType != null && subType.isNameEqual("Type0")) {

			info.setReadOnly(true);

			if (encoding instanceof PdfName && cidSystemInfos.containsKey(encoding.getText())) {
				info.setName(encoding.getText());
			} else {
				info.setEnabled(true);
				info.setDescription("Unrecognized CMap name or embedded CMap");
			}
		} else {
			info.setReadOnly(false);
			if (encoding instanceof PdfName
					&& (encoding.getText().equals("WinAnsiEncoding") || encoding.getText().equals("MacRomanEncoding"))) {
				info.setName(encoding.getText());
			} else {
				info.setEnabled(true);
				info.setDescription("Differences or unrecognized simple encoding");
			}
		}

		if (info.isHidden()) {
			return info;

		}
		// Only a read-only encoding whose CMap name ends in "-V" is marked printable.
		if (info.isReadOnly() && info.getCmapName().endsWith("-V")) {
			info.setPrintable(true);
		} else {
			info.setPrintable(false);
		}

		// Marked as required exactly when a glyph set was given.
		info.setRequired(glyphSet != null);

		return info;
	}

	/**
	 * Builds a ToUnicode-style CMap that maps every two-byte code to the same value, from 0000 to
	 * FFFF. Its 256 ranges are split into blocks of 96, 96 and 64 because a CMap bfrange block may
	 * hold at most 100 entries.
	 */
	private PdfStream createIdentityCMap() throws PDFException {
		final String identityCmap = "/CIDInit /ProcSet findresource begin\r"
				+ "12 dict begin\r"
				+ "begincmap\r"
				+ "/CIDSystemInfo 3 dict dup begin\r"
				+ "/Registry (Adobe) def\r"
				+ "/Ordering (Identity) def\r"
				+ "/Supplement 0 def\r"
				+ "end def\r"
				+ "/CMapName /Identity-TU def\r"
				+ "/CMapVersion 1.00 def\r"
				+ "/CMapType 2 def\r"
				+ "/WMode 0 def\r"
				+ "1 begincodespacerange\r"
				+ "<0000><FFFF>\r"
				+ "endcodespacerange\r"
				+ "96 beginbfrange\r"
				+ "<0000><00ff><0000>\r"
				+ "<0100><01ff><0100>\r"
				+ "<0200><02ff><0200>\r"
				+ "<0300><03ff><0300>\r"
				+ "<0400><04ff><0400>\r"
				+ "<0500><05ff><0500>\r"
				+ "<0600><06ff><0600>\r"
				+ "<0700><07ff><0700>\r"
				+ "<0800><08ff><0800>\r"
				+ "<0900><09ff><0900>\r"
				+ "<0a00><0aff><0a00>\r"
				+ "<0b00><0bff><0b00>\r"
				+ "<0c00><0cff><0c00>\r"
				+ "<0d00><0dff><0d00>\r"
				+ "<0e00><0eff><0e00>\r"
				+ "<0f00><0fff><0f00>\r"
				+ "<1000><10ff><1000>\r"
				+ "<1100><11ff><1100>\r"
				+ "<1200><12ff><1200>\r"
				+ "<1300><13ff><1300>\r"
				+ "<1400><14ff><1400>\r"
				+ "<1500><15ff><1500>\r"
				+ "<1600><16ff><1600>\r"
				+ "<1700><17ff><1700>\r"
				+ "<1800><18ff><1800>\r"
				+ "<1900><19ff><1900>\r"
				+ "<1a00><1aff><1a00>\r"
				+ "<1b00><1bff><1b00>\r"
				+ "<1c00><1cff><1c00>\r"
				+ "<1d00><1dff><1d00>\r"
				+ "<1e00><1eff><1e00>\r"
				+ "<1f00><1fff><1f00>\r"
				+ "<2000><20ff><2000>\r"
				+ "<2100><21ff><2100>\r"
				+ "<2200><22ff><2200>\r"
				+ "<2300><23ff><2300>\r"
				+ "<2400><24ff><2400>\r"
				+ "<2500><25ff><2500>\r"
				+ "<2600><26ff><2600>\r"
				+ "<2700><27ff><2700>\r"
				+ "<2800><28ff><2800>\r"
				+ "<2900><29ff><2900>\r"
				+ "<2a00><2aff><2a00>\r"
				+ "<2b00><2bff><2b00>\r"
				+ "<2c00><2cff><2c00>\r"
				+ "<2d00><2dff><2d00>\r"
				+ "<2e00><2eff><2e00>\r"
				+ "<2f00><2fff><2f00>\r"
				+ "<3000><30ff><3000>\r"
				+ "<3100><31ff><3100>\r"
				+ "<3200><32ff><3200>\r"
				+ "<3300><33ff><3300>\r"
				+ "<3400><34ff><3400>\r"
				+ "<3500><35ff><3500>\r"
				+ "<3600><36ff><3600>\r"
				+ "<3700><37ff><3700>\r"
				+ "<3800><38ff><3800>\r"
				+ "<3900><39ff><3900>\r"
				+ "<3a00><3aff><3a00>\r"
				+ "<3b00><3bff><3b00>\r"
				+ "<3c00><3cff><3c00>\r"
				+ "<3d00><3dff><3d00>\r"
				+ "<3e00><3eff><3e00>\r"
				+ "<3f00><3fff><3f00>\r"
				+ "<4000><40ff><4000>\r"
				+ "<4100><41ff><4100>\r"
				+ "<4200><42ff><4200>\r"
				+ "<4300><43ff><4300>\r"
				+ "<4400><44ff><4400>\r"
				+ "<4500><45ff><4500>\r"
				+ "<4600><46ff><4600>\r"
				+ "<4700><47ff><4700>\r"
				+ "<4800><48ff><4800>\r"
				+ "<4900><49ff><4900>\r"
				+ "<4a00><4aff><4a00>\r"
				+ "<4b00><4bff><4b00>\r"
				+ "<4c00><4cff><4c00>\r"
				+ "<4d00><4dff><4d00>\r"
				+ "<4e00><4eff><4e00>\r"
				+ "<4f00><4fff><4f00>\r"
				+ "<5000><50ff><5000>\r"
				+ "<5100><51ff><5100>\r"
				+ "<5200><52ff><5200>\r"
				+ "<5300><53ff><5300>\r"
				+ "<5400><54ff><5400>\r"
				+ "<5500><55ff><5500>\r"
				+ "<5600><56ff><5600>\r"
				+ "<5700><57ff><5700>\r"
				+ "<5800><58ff><5800>\r"
				+ "<5900><59ff><5900>\r"
				+ "<5a00><5aff><5a00>\r"
				+ "<5b00><5bff><5b00>\r"
				+ "<5c00><5cff><5c00>\r"
				+ "<5d00><5dff><5d00>\r"
				+ "<5e00><5eff><5e00>\r"
				+ "<5f00><5fff><5f00>\r"
				+ "endbfrange\r"
				+ "96 beginbfrange\r"
				+ "<6000><60ff><6000>\r"
				+ "<6100><61ff><6100>\r"
				+ "<6200><62ff><6200>\r"
				+ "<6300><63ff><6300>\r"
				+ "<6400><64ff><6400>\r"
				+ "<6500><65ff><6500>\r"
				+ "<6600><66ff><6600>\r"
				+ "<6700><67ff><6700>\r"
				+ "<6800><68ff><6800>\r"
				+ "<6900><69ff><6900>\r"
				+ "<6a00><6aff><6a00>\r"
				+ "<6b00><6bff><6b00>\r"
				+ "<6c00><6cff><6c00>\r"
				+ "<6d00><6dff><6d00>\r"
				+ "<6e00><6eff><6e00>\r"
				+ "<6f00><6fff><6f00>\r"
				+ "<7000><70ff><7000>\r"
				+ "<7100><71ff><7100>\r"
				+ "<7200><72ff><7200>\r"
				+ "<7300><73ff><7300>\r"
				+ "<7400><74ff><7400>\r"
				+ "<7500><75ff><7500>\r"
				+ "<7600><76ff><7600>\r"
				+ "<7700><77ff><7700>\r"
				+ "<7800><78ff><7800>\r"
				+ "<7900><79ff><7900>\r"
				+ "<7a00><7aff><7a00>\r"
				+ "<7b00><7bff><7b00>\r"
				+ "<7c00><7cff><7c00>\r"
				+ "<7d00><7dff><7d00>\r"
				+ "<7e00><7eff><7e00>\r"
				+ "<7f00><7fff><7f00>\r"
				+ "<8000><80ff><8000>\r"
				+ "<8100><81ff><8100>\r"
				+ "<8200><82ff><8200>\r"
				+ "<8300><83ff><8300>\r"
				+ "<8400><84ff><8400>\r"
				+ "<8500><85ff><8500>\r"
				+ "<8600><86ff><8600>\r"
				+ "<8700><87ff><8700>\r"
				+ "<8800><88ff><8800>\r"
				+ "<8900><89ff><8900>\r"
				+ "<8a00><8aff><8a00>\r"
				+ "<8b00><8bff><8b00>\r"
				+ "<8c00><8cff><8c00>\r"
				+ "<8d00><8dff><8d00>\r"
				+ "<8e00><8eff><8e00>\r"
				+ "<8f00><8fff><8f00>\r"
				+ "<9000><90ff><9000>\r"
				+ "<9100><91ff><9100>\r"
				+ "<9200><92ff><9200>\r"
				+ "<9300><93ff><9300>\r"
				+ "<9400><94ff><9400>\r"
				+ "<9500><95ff><9500>\r"
				+ "<9600><96ff><9600>\r"
				+ "<9700><97ff><9700>\r"
				+ "<9800><98ff><9800>\r"
				+ "<9900><99ff><9900>\r"
				+ "<9a00><9aff><9a00>\r"
				+ "<9b00><9bff><9b00>\r"
				+ "<9c00><9cff><9c00>\r"
				+ "<9d00><9dff><9d00>\r"
				+ "<9e00><9eff><9e00>\r"
				+ "<9f00><9fff><9f00>\r"
				+ "<a000><a0ff><a000>\r"
				+ "<a100><a1ff><a100>\r"
				+ "<a200><a2ff><a200>\r"
				+ "<a300><a3ff><a300>\r"
				+ "<a400><a4ff><a400>\r"
				+ "<a500><a5ff><a500>\r"
				+ "<a600><a6ff><a600>\r"
				+ "<a700><a7ff><a700>\r"
				+ "<a800><a8ff><a800>\r"
				+ "<a900><a9ff><a900>\r"
				+ "<aa00><aaff><aa00>\r"
				+ "<ab00><abff><ab00>\r"
				+ "<ac00><acff><ac00>\r"
				+ "<ad00><adff><ad00>\r"
				+ "<ae00><aeff><ae00>\r"
				+ "<af00><afff><af00>\r"
				+ "<b000><b0ff><b000>\r"
				+ "<b100><b1ff><b100>\r"
				+ "<b200><b2ff><b200>\r"
				+ "<b300><b3ff><b300>\r"
				+ "<b400><b4ff><b400>\r"
				+ "<b500><b5ff><b500>\r"
				+ "<b600><b6ff><b600>\r"
				+ "<b700><b7ff><b700>\r"
				+ "<b800><b8ff><b800>\r"
				+ "<b900><b9ff><b900>\r"
				+ "<ba00><baff><ba00>\r"
				+ "<bb00><bbff><bb00>\r"
				+ "<bc00><bcff><bc00>\r"
				+ "<bd00><bdff><bd00>\r"
				+ "<be00><beff><be00>\r"
				+ "<bf00><bfff><bf00>\r"
				+ "endbfrange\r"
				+ "64 beginbfrange\r"
				+ "<c000><c0ff><c000>\r"
				+ "<c100><c1ff><c100>\r"
				+ "<c200><c2ff><c200>\r"
				+ "<c300><c3ff><c300>\r"
				+ "<c400><c4ff><c400>\r"
				+ "<c500><c5ff><c500>\r"
				+ "<c600><c6ff><c600>\r"
				+ "<c700><c7ff><c700>\r"
				+ "<c800><c8ff><c800>\r"
				+ "<c900><c9ff><c900>\r"
				+ "<ca00><caff><ca00>\r"
				+ "<cb00><cbff><cb00>\r"
				+ "<cc00><ccff><cc00>\r"
				+ "<cd00><cdff><cd00>\r"
				+ "<ce00><ceff><ce00>\r"
				+ "<cf00><cfff><cf00>\r"
				+ "<d000><d0ff><d000>\r"
				+ "<d100><d1ff><d100>\r"
				+ "<d200><d2ff><d200>\r"
				+ "<d300><d3ff><d300>\r"
				+ "<d400><d4ff><d400>\r"
				+ "<d500><d5ff><d500>\r"
				+ "<d600><d6ff><d600>\r"
				+ "<d700><d7ff><d700>\r"
				+ "<d800><d8ff><d800>\r"
				+ "<d900><d9ff><d900>\r"
				+ "<da00><daff><da00>\r"
				+ "<db00><dbff><db00>\r"
				+ "<dc00><dcff><dc00>\r"
				+ "<dd00><ddff><dd00>\r"
				+ "<de00><deff><de00>\r"
				+ "<df00><dfff><df00>\r"
				+ "<e000><e0ff><e000>\r"
				+ "<e100><e1ff><e100>\r"
				+ "<e200><e2ff><e200>\r"
				+ "<e300><e3ff><e300>\r"
				+ "<e400><e4ff><e400>\r"
				+ "<e500><e5ff><e500>\r"
				+ "<e600><e6ff><e600>\r"
				+ "<e700><e7ff><e700>\r"
				+ "<e800><e8ff><e800>\r"
				+ "<e900><e9ff><e900>\r"
				+ "<ea00><eaff><ea00>\r"
				+ "<eb00><ebff><eb00>\r"
				+ "<ec00><ecff><ec00>\r"
				+ "<ed00><edff><ed00>\r"
				+ "<ee00><eeff><ee00>\r"
				+ "<ef00><efff><ef00>\r"
				+ "<f000><f0ff><f000>\r"
				+ "<f100><f1ff><f100>\r"
				+ "<f200><f2ff><f200>\r"
				+ "<f300><f3ff><f300>\r"
				+ "<f400><f4ff><f400>\r"
				+ "<f500><f5ff><f500>\r"
				+ "<f600><f6ff><f600>\r"
				+ "<f700><f7ff><f700>\r"
				+ "<f800><f8ff><f800>\r"
				+ "<f900><f9ff><f900>\r"
				+ "<fa00><faff><fa00>\r"
				+ "<fb00><fbff><fb00>\r"
				+ "<fc00><fcff><fc00>\r"
				+ "<fd00><fdff><fd00>\r"
				+ "<fe00><feff><fe00>\r"
				+ "<ff00><ffff><ff00>\r"
				+ "endbfrange\r"
				+ "endcmap\r"
				+ "CMapName currentdict /CMap defineresource pop\r" + "end\r" + "end";

		PdfStream stm = new PdfStream();
		stm.putEntry("Filter", new PdfName("FlateDecode"));
		stm.setCompressedData(identityCmap.getBytes());
		return stm;
	}
}
