package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.CmapRanges;
import com.solvalio.pdf.font2.OpenTypeFont2;
import com.solvalio.pdf.io.FontUtils;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.util.LicenseValidator;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FontEmbedder {
	private PageResourceManager resources;
	private java.util.List<PdfFontResource> fontObjects;
	private java.util.List<PdfFontResource> embeddedFonts;

	private PdfReference cachedRef = null;

	private static Class<?> cmapClass = null;

	static private String defaultText = "";

	/*
	 * Standard 14 font numbers.
	 */
	public static final int COURIER = 0;

	public static final int COURIER_BOLD_OBLIQUE = 3;

	public static final int HELVETICA_BOLD = 5;

	public static final int HELVETICA_OBLIQUE = 6;

	public static final int TIMES_ROMAN = 8;
	
	public static final int TIMES_ITALIC = 10;
	
	public static final int TIMES_BOLD_ITALIC = 11;
	
	public static final int SYMBOL = 12;
	
	public static final int ZAPF_DINGBATS = 13;
	
	private FontRegistry fontRegistry;

	/**
	 * Its keys decide whether a label produces a composite font.
	 */
	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<>();
	private static Set<String> cmapNames;
	private static Hashtable<String, FontCacheEntry> fontCache;
	private static Hashtable<String, Integer> nameIndex;
	private static Hashtable<String, Integer> fontFlags;
	private int avgWidth;
	private int defaultWidth;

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

	/**
	 * Widths in code order, plus the largest width, which serves as FontBBox's right edge when the
	 * font program cannot be read.
	 */
	private class GlyphWidths {
		public PdfArray widths;
		public int maxWidth;
		
		public GlyphWidths(PdfArray wd, int mxwd) {
			widths = wd;
			maxWidth = mxwd;
		}
	}
	
	/**
	 * Embeds the font program read from a classpath resource and returns the cached resource for
	 * the finished dictionary. A null font gets a default WinAnsiEncoding appearance.
	 */
	public PdfFontResource getEmbeddedFontResource2(String resourcePath, int fontIndex, AppearanceState font, Set<Character> charsUsed) throws PDFException, IOException {
		if (resourcePath == null || resourcePath.isEmpty()) {
			throw new PDFException("resourcePath is null or empty.");
		}

		if (font == null) {
			font = new AppearanceState();
			font.setLevel(AppearanceState.LEVEL_MEDIUM);
			font.setLabel("WinAnsiEncoding");
			font.setActive(true);
		}

		OpenTypeFont2 ot = new OpenTypeFont2(resourcePath, fontIndex);
		ot.loadFont();

		/*
		 * Decide whether the font is simple or composite.
		 */
		RenderSettings rs = new RenderSettings();
		rs.setName(font.getLabel());
		// A TreeMap with natural ordering rejects null keys, so a null label is settled here and
		// never looked up.
		if (font.getLabel() == null)
			rs.setReadOnly(false);
		else
			rs.setReadOnly(cidSystemInfos.containsKey(font.getLabel()));

		// isReadOnly() is true only for a non-null label, so endsWith is reached only with a
		// label. Labels ending in -V are rejected below as vertical.
		if (rs.isReadOnly() && font.getLabel().endsWith("-V"))
			rs.setPrintable(true);
		else
			rs.setPrintable(false);

		rs.setHidden(font.isLocked());
		rs.setRequired(false);
		try {
			boolean fbold = false;
			boolean fitalic = false;

			Set<Character> chars = charsUsed;

			if (!rs.isRequired() && font.isActive()) {
				if (rs.getEncoding() != null) {
					CharEncoding e = CharEncoding.forName(rs.getEncoding());
					if (e != null) {
						chars = new HashSet<Character>();
				
						// Collects every character the encoding can represent. U+FFFD marks a byte
						// with no mapping.
						for (int i = 0; i < 256; ++i) {
							char c = e.mapByte((byte) i);
							if (c != '\ufffd')
								chars.add(c);
						}
				
						rs.setRequired(true);
					}
				}
			}

			int fixedPitch = 0;

			String iname = ot.getFullName();
			
			PdfDictionary fontdict = new PdfDictionary();
			fontdict.putEntry("Type", new PdfName("Font"));
			
			PdfDictionary psDict;
			PdfDictionary descriptor;
			int maxCharWidth = -1;

			// A label that is a key of cidSystemInfos yields a Type0 font with one CIDFontType2
			// descendant. Any other label yields a simple TrueType font.
			if (rs.isReadOnly()) {
				fontdict.putEntry("Subtype", new PdfName("Type0"));
				fontdict.putEntry("BaseFont", new PdfName(iname));
				fontdict.putEntry("Encoding", new PdfName(rs.getEncoding()));

				PdfArray daft = new PdfArray();
				fontdict.putEntry("DescendantFonts", new PdfObjectReference(daft));

				PdfDictionary subDict = new PdfDictionary();
				daft.setElement(0, subDict);

				subDict.putEntry("Type", new PdfName("Font"));
				subDict.putEntry("Subtype", new PdfName("CIDFontType2"));
				subDict.putEntry("BaseFont", new PdfName(iname));

				if (rs.isPrintable()) {
					throw new PDFException("Vertical font not supported - yet...");
				}

				java.util.List<Integer> font2map = new LinkedList<Integer>();

				CmapRanges cmap = ot.getCmap();
				for (int i = 0; i < cmap.getRangeCount(); ++i) {
					char[] range = cmap.getRange(i);
					// j is an int, so a range ending at 0xFFFF still ends. A char counter would
					// wrap to 0 and loop forever.
					for (int j = range[0]; j <= range[1]; ++j) {
						Integer idx = ot.getGlyphIndex((int) j);
						font2map.add(idx);
					}
				}

				PdfArray wdata = buildCodeRanges(font2map.size(), font2map, 1000);

				// The first advance is used only when defaultWidth holds -1. Any other value,
				// including the field's initial 0, is written as DW unchanged.
				if (defaultWidth == -1)
					defaultWidth = ot.getFirstAdvance();

				subDict.putEntry("DW", new PdfNumber2(defaultWidth));
				subDict.putEntry("W", new PdfObjectReference(wdata));
				
				PdfDictionary cidsys = null;
				
				{
					CidSystemInfo csi = cidSystemInfos.get(rs.getEncoding());

					cidsys = new PdfDictionary();
					subDict.putEntry("CIDSystemInfo", new PdfObjectReference(cidsys));

					cidsys.putEntry("Ordering", new PdfString(csi.ordering));
					cidsys.putEntry("Registry", new PdfString(csi.registry));
					cidsys.putEntry("Supplement", new PdfNumber2(csi.supplement));

					subDict.putEntry("CIDToGIDMap", new PdfName("Identity"));
				}

				psDict = subDict;
			} else {
				fontdict.putEntry("BaseFont", new PdfName(iname));
				fontdict.putEntry("Subtype", new PdfName("TrueType"));

				if (rs.getEncoding() != null)
					fontdict.putEntry("Encoding", new PdfName(rs.getEncoding()));

				// The bounds start inverted, so the first matching code sets both. If no code
				// matches, FirstChar is 256, LastChar is -1, and the width loop adds nothing.
				int fchar = 256;
				int lchar = -1;

				Set<Character> used = null;
				if (chars != null)
					used = new HashSet<Character>(chars);

				CharEncoding e;
				if (rs.getEncoding() == null)
					e = CharEncoding.forName("StandardEncoding");
				else
					e = CharEncoding.forName(rs.getEncoding());

				char[] sel = e.getCharTable();

				for (int i = 0; i < 256; ++i)
					if (sel[i] != '\ufffd' && (used == null || used.contains(sel[i]))) {
						if (i < fchar)
							fchar = i;
						if (i > lchar)
							lchar = i;
					}

				fontdict.putEntry("FirstChar", new PdfNumber2(fchar));
				fontdict.putEntry("LastChar", new PdfNumber2(lchar));

				long avgwd = 0;
				long count = 0;

				Set<Character> allowed;
				if (chars == null)
					allowed = null;
				else
					allowed = new HashSet<Character>(chars);

				int noWidth = ot.getFirstAdvance();

				PdfArray widths = new PdfArray();

				for (int i = fchar; i <= lchar; ++i) {
					char ch = sel[i];

					// Codes inside the range that are not used still need an entry, so Widths
					// stays indexed by code minus FirstChar. They get the first advance.
					if (allowed != null && !allowed.contains(ch)) {
						widths.add(new PdfNumber2(noWidth));
						continue;
					}

					Integer iwidth = ot.getGlyphIndex(ch);

					if (iwidth > maxCharWidth)
						maxCharWidth = iwidth;

					avgwd += iwidth;
					++count;

					widths.add(new PdfNumber2(iwidth));
				}

				fontdict.putEntry("Widths", new PdfObjectReference(widths));

				// avgWidth changes only when at least one width was counted; otherwise it keeps
				// its value from an earlier call. Division truncates: 1001 / 2 gives 500.
				if (count > 0) {
					avgwd /= count;
					this.avgWidth = (int) avgwd;
				}

				psDict = fontdict;
			}

			descriptor = new PdfDictionary();
			psDict.putEntry("FontDescriptor", new PdfObjectReference(descriptor));
			
			descriptor.putEntry("Type", new PdfName("FontDescriptor"));
			descriptor.putEntry("FontName", new PdfName(iname));
			descriptor.putEntry("FontFamily", new PdfString(ot.getFamilyName()));

			int w = ot.getWeightClass();
			// A weight class above 500 counts as bold. Zero leaves FontWeight out.
			if (w > 500)
				fbold = true;
			if (w != 0)
				descriptor.putEntry("FontWeight", new PdfNumber2(w));

			Rectangle bb = ot.getFontBounds();
			
			PdfArray bbox = new PdfArray();
			bbox.add(new PdfNumber2((int) bb.getMinX()));
			bbox.add(new PdfNumber2((int) bb.getMinY()));
			bbox.add(new PdfNumber2((int) bb.getMaxX()));
			bbox.add(new PdfNumber2((int) bb.getMaxY()));

			descriptor.putEntry("FontBBox", new PdfObjectReference(bbox));

			double italic = 0;

			descriptor.putEntry("ItalicAngle", new PdfNumber(italic));

			/*
			 * If italicAngle is not zero, we'll set this flag.
			 */
			if (italic != 0)
				fitalic = true;

			// Symbolic (bit 3) or nonsymbolic (bit 6), plus italic (bit 7)
			int flags = 0;

			// Bit n is 1 << (n - 1): bit 3 gives 4, bit 6 gives 32, bit 7 gives 64.
			if (fixedPitch != 0)
				flags |= 1 << (3 - 1);
			else
				flags |= 1 << (6 - 1);

			if (fitalic)
				flags |= 1 << (7 - 1);

			descriptor.putEntry("Flags", new PdfNumber2(flags));

			descriptor.putEntry("Ascent", new PdfNumber2(Math.round(ot.getAscent())));
			// CapHeight is scaled to 1000 units per em. For example, 1434 in a 2048-unit font
			// gives 700.
			descriptor.putEntry("CapHeight", new PdfNumber2(Math.round((1000 * ot.getCapHeight()) / ot.getUnitsPerEm())));
			descriptor.putEntry("Descent", new PdfNumber2(Math.round(ot.getDescent())));

			descriptor.putEntry("StemV", new PdfNumber2(0));

			if (ot.getXHeight() != -1)
				descriptor.putEntry("XHeight", new PdfNumber2(ot.getXHeight()));

			if (avgWidth >= 0)
				descriptor.putEntry("AvgWidth", new PdfNumber2(avgWidth));

			if (maxCharWidth >= 0)
				descriptor.putEntry("MaxWidth", new PdfNumber2(maxCharWidth));

			if (ot.getFirstAdvance() > 0)
				descriptor.putEntry("MissingWidth", new PdfNumber2(ot.getFirstAdvance()));

			InputStream is = FontEmbedder.class.getResourceAsStream(resourcePath);
			byte[] data = StreamUtils.readBytes(is);

			
			PdfStream fs = new PdfStream();
			fs.putEntry("Filter", new PdfName("FlateDecode"));
			fs.setCompressedData(data);

			// Length1 is the byte length of the font program before compression.
			fs.putEntry("Length1", new PdfNumber2(data.length));			
			
			is.close();

			descriptor.putEntry("FontFile2", new PdfObjectReference(fs));

			PdfReference ref = findCachedFont(fontdict);
			PdfFontResource pfRes = cacheFont(ref, fontdict);
			pfRes.setBaseFontName(iname);
			pfRes.setFamilyName(ot.getFamilyName());
			pfRes.setDescriptorFlags(FontUtils.styleFlags(fbold, fitalic));
			return pfRes;

		} catch (Exception x) {
			LicenseValidator.debugPrint("getEmbeddedFontResource() for " + resourcePath + " (" + fontIndex + ")");
			LicenseValidator.logThrowable(x);
			throw new PDFException(x.getMessage(), x);
		}
	}
	
	
	/**
	 * Returns the cached metrics of the named font, scaled to the given size.
	 */
	public static FontCacheEntry getFontMetrics(String iname, float drawSize) {
		// Cache keys are looked up in lower case, so callers may pass any case.
		return fontCache.get(iname.toLowerCase()).scaled(drawSize);
	}

	
	/*
	 * All multi-byte values in PFB file are little endian.
	 */
	private static int readIntLE(byte[] data, int offset) {
		// Masking with 0xFF keeps sign extension out of each byte. For example, bytes 10 27 00 00
		// (hex) give 10000.
		return ((data[offset + 3] & 0xFF) << 24) + ((data[offset + 2] & 0xFF) << 16) + ((data[offset + 1] & 0xFF) << 8) + (data[offset] & 0xFF);
	}

	/**
	 * Splits a PFB file into its clear-text and eexec sections, each behind a 6-byte header (0x80,
	 * a type byte, a 4-byte little-endian length), and returns them joined. For len1 = 100 the
	 * second header sits at 106..111 and its data starts at 112. lens receives both lengths;
	 * Length3 is always 0.
	 */
	private byte[] parsePfb(byte[] data, int[] lens) throws PDFException {
		if ((data[0] & 0xFF) != 0x80 || (data[1] & 0xFF) != 0x01)
			throw new PDFException("byte content does not confrom to PFB file standard");

		int len1 = readIntLE(data, 2);
		
		// len1 + 12 must fit so that both 6-byte headers lie inside data before the second one is
		// read.
		if (len1 < 0 || len1 + 12 > data.length)
			throw new PDFException("invalid clear text section length in PFB file: " + len1);

		if ((data[len1 + 6] & 0xFF) != 0x80 || (data[len1 + 7] & 0xFF) != 0x02)
			throw new PDFException("byte content does not confrom to PFB file standard");

		int len2 = readIntLE(data, 6 + len1 + 2);
		
		if (len2 < 0 || len1 + len2 + 12 > data.length)
			throw new PDFException("invalid eexec section length in PFB file: " + len2);

		byte[] p = new byte[len1 + len2];
		System.arraycopy(data, 6, p, 0, len1);
		System.arraycopy(data, 6 + len1 + 6, p, len1, len2);

		lens[0] = len1;
		lens[1] = len2;
		lens[2] = 0;

		return p;
	}

	public PdfFontResource createStd14Font(int fontNumber, AppearanceState appearance, Set<Character> charsUsed) throws PDFException, IOException {
		
		// Std14 embedding accepts no subset and only WinAnsiEncoding, so the cmapNames check below
		// sees only that name.
		if (charsUsed != null)throw new PDFException("Subsetting not supported for embedded Std14 font. [1]");
		if (!appearance.getLabel().equals("WinAnsiEncoding")) throw new PDFException("Std14 fonts can only embed with WinAnsiEncoding.");

		String encoding = appearance.getLabel();

		if (encoding != null && encoding.length() > 0) {
			if (!cmapNames.contains(encoding)) {
				throw new PDFException("Invalid encoding value");
			}
		}

		String fontName = standardFontName(fontNumber);

		PdfDictionary fontDict = new PdfDictionary();
		fontDict.putEntry("Type", new PdfName("Font"));
		fontDict.putEntry("Subtype", new PdfName("Type1"));
		
		
		fontDict.putEntry("BaseFont", new PdfName(fontName));
		fontDict.putEntry("FirstChar", new PdfNumber2(0));
		fontDict.putEntry("LastChar", new PdfNumber2(0xFF));
		
		// Symbol and ZapfDingbats get no Encoding entry, so they keep their built-in encoding.
		if (fontNumber != SYMBOL && fontNumber != ZAPF_DINGBATS)
			fontDict.putEntry("Encoding", new PdfName(encoding));


		InputStream is = null;

		try {
			is = PdfFontFactory.getStandardFontStream(fontName);
		} catch (Exception x) {
			if (LicenseValidator.isDevEnabled()) {
				x.printStackTrace();
			}
			throw new PDFException("Error loading Std14 font resource:  "+fontName);
		}

		byte[] data = StreamUtils.readBytes(is);
		//data is the pfb file data of the selected font.
		int[] lens = new int[3];
		byte[] pfb = parsePfb(data, lens);
		PdfStream fontFileStream = new PdfStream();
		fontFileStream.putEntry("Filter", new PdfName("FlateDecode"));
		fontFileStream.setCompressedData( pfb );
		fontFileStream.putEntry("Length1", new PdfNumber2(lens[0]));
		fontFileStream.putEntry("Length2", new PdfNumber2(lens[1]));
		fontFileStream.putEntry("Length3", new PdfNumber2(lens[2]));	
		// Metrics at size 1000 match the PDF glyph space, so widths need no further scaling.
		FontCacheEntry size1kFont = fontCache.get(fontName.toLowerCase()).scaled(1000.0F);
		int ascent = size1kFont.getMaxAscent();
		int descent = size1kFont.getMaxDescent();
		
		GlyphWidths gw = buildWidths(size1kFont, encoding);

		fontDict.putEntry("Widths", new PdfObjectReference(gw.widths));
		
		int minX = 0;
		int maxX = gw.maxWidth; 

		// If the font program cannot be read, only the failure is logged. The cached metrics and
		// the widest glyph stay as ascent, descent and right edge.
		try {
			FontProgram fp = FontProgram.open(ByteBuffer.wrap(pfb), null);
			ascent = (int) Math.round(1000.0 * fp.getScaleX() / fp.getFlags());
			descent = -(int) Math.round(1000.0 * fp.getScaleY() / fp.getFlags());

			Rectangle r = fp.getFontBBox();

			minX = (int) Math.round(1000.0 * r.getMinX() / fp.getFlags());
			maxX = (int) Math.round(1000.0 * r.getMaxX() / fp.getFlags());

		} catch (Exception x) {
			LicenseValidator.logThrowable(x);
		}

		// FontBBox is ordered lower-left x, lower-left y, upper-right x, upper-right y. descent is
		// negated wherever it is written.
		PdfArray fontMatrix = new PdfArray();
		fontMatrix.add(new PdfNumber2(minX));
		fontMatrix.add(new PdfNumber2(-descent));
		fontMatrix.add(new PdfNumber2(maxX));
		fontMatrix.add(new PdfNumber2(ascent));
		
		PdfDictionary fontDescDict = new PdfDictionary();

		fontDescDict.putEntry("Type", new PdfName("FontDescriptor"));
		fontDescDict.putEntry("Ascent", new PdfNumber2(ascent));
		fontDescDict.putEntry("CapHeight", new PdfNumber2(ascent));
		fontDescDict.putEntry("Descent", new PdfNumber2(-descent));

		// Flags and MissingWidth come from tables keyed by the lowercased font name, like every
		// fontCache lookup.
		Integer flag = fontFlags.get(fontName.toLowerCase());
		fontDescDict.putEntry("Flags", new PdfNumber2(flag.intValue()));
		fontDescDict.putEntry("FontBBox", fontMatrix);

		fontDescDict.putEntry("ItalicAngle", new PdfNumber2(0));

		fontDescDict.putEntry("StemV", new PdfNumber2(1));

		int weight = 400;
		
		// The odd numbers 1 to 11 are the bold styles and get 700. SYMBOL (12), ZAPF_DINGBATS (13)
		// and the rest keep 400.
		switch (fontNumber) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 9:
		case 11:
			weight = 700;
			break;
		}

		fontDescDict.putEntry("FontWeight", new PdfNumber2(weight));


		Integer missingWidth = FontEmbedder.nameIndex.get(fontName.toLowerCase());
		fontDescDict.putEntry("MissingWidth", new PdfNumber2(missingWidth.intValue()));

		fontDict.putEntry("Subtype", new PdfName("Type1"));

		fontDict.putEntry("BaseFont", new PdfName(fontName));
		fontDescDict.putEntry("FontName", new PdfName(fontName));
		fontDescDict.putEntry("FontFile", new PdfObjectReference(fontFileStream));
		fontDict.putEntry("FontDescriptor", new PdfObjectReference(fontDescDict));
		
		PdfReference ref = findCachedFont(fontDict);
		PdfFontResource pfRes = cacheFont(ref, fontDict);
		
		if (is != null) {
			try {
				is.close();
			} catch (IOException x) {
				if (LicenseValidator.isDevEnabled()) {
					x.printStackTrace();
				}
			}
		}
		
		return pfRes;
	}
	
	private GlyphWidths buildWidths(FontCacheEntry font, String encoding) {
		PdfArray widths = new PdfArray();

		int mxwd = 0;
		
		if (encoding.equals("MacRomanEncoding")) {
			// The MacRoman width count is capped by both 256 and the decoder's table length.
			int min = Math.min(256, ByteDecoder.getInstance().getChars().length);
			for (int code = 0; code < min; ++code) {
				int wd = font.getWidth(code);
				widths.add(new PdfNumber2(wd));
				mxwd = Math.max(mxwd, wd);
			}
		} else {
			for (int code = 0; code < 256; ++code) {
				int wd = font.getWidth(code);
				widths.add(new PdfNumber2(wd));
				mxwd = Math.max(mxwd, wd);
			}
		}
		
		return new GlyphWidths(widths, mxwd);
	}

	/**
	 * A null set gives Identity-H. An empty set passes the first test and gives WinAnsiEncoding.
	 * WinAnsi is tried before MacRoman.
	 */
	public static String chooseEncoding(Set<Character> chars) {
		if (chars == null)
			return "Identity-H";
		
		if (isWinAnsiSubset(chars))
			return "WinAnsiEncoding";

		if (isMacRomanSubset(chars))
			return "MacRomanEncoding";

		// If the character map is too extensive to fit within a single map, we
		// pick the Identity-H mapping.
		return "Identity-H";
	}

	public static String chooseEncodingByName(Set<String> names) {
		if (names == null)
			return "Identity-H";

		// Each name must be exactly one character to count toward WinAnsi. An empty set passes.
		if (isWinAnsiNameSubset(names))
			return "WinAnsiEncoding";

		if (allCharsAvailable(names))
			return "MacRomanEncoding";

		// If the character map is too extensive to fit within a single map, we
		// pick the Identity-H mapping.
		return "Identity-H";
	}
	
	private static boolean isWinAnsiSubset(Set<Character> chars) {
		char[] sel = ZapfDingbatsEncoding.getInstance().getChars();

		// The table is joined into a string so indexOf can test membership. It is rebuilt on every
		// call.
		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (Character cc : chars) {
			char c = cc;
			// U+00A0 is looked up as a plain space.
			if (c == (char) 160)
				c = (char) 32;

			if (t.indexOf(c) == -1)
				return false;
		}

		return true;
	}
	
	private static boolean isWinAnsiNameSubset(Set<String> names) {
		char[] sel = ZapfDingbatsEncoding.getInstance().getChars();

		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (String cc : names) {
			if (cc.length() != 1)
				return false;
			
			char c = cc.charAt(0);
			if (c == (char) 160)
				c = (char) 32;

			if (t.indexOf(c) == -1)
				return false;
		}

		return true;
	}

	private static boolean isMacRomanSubset(Set<Character> chars) {
		char[] sel = ByteDecoder.getInstance().getChars();

		String t = "";
		for (int i = 0; i < sel.length; ++i)
			t += sel[i];

		for (Character cc : chars) {
			char c = cc;
			// char 202 is looked up as a plain space.
			if (c == (char) 202)
				c = (char) 32;

			if (t.indexOf(c ) == -1)
				return false;
		}

		return true;
	}
	
}
