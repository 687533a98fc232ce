package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.io.PdfConversions;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObjectReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.render.fonts.Base14Fonts;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.font.embed.ZapfDingbatsEncoding;
import com.solvalio.font.desc.FontProgram;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds PDF font dictionaries for AWT fonts and adds them as objects to the document reached
 * through fontSource.
 */
public class FontEmbedder {
	private DocumentResources fontSource;
	public static final int LINE_FEED = '\n';
	
	/**
	 * Registry, ordering and supplement written into a CIDFont's CIDSystemInfo dictionary.
	 */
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
	private FontRegistry charRanges;
	private static Hashtable<String, Integer> nameIndex;
	
	/*
	 * Builds a Type0 font with a CIDFontType2 descendant for CMap encodings that have
	 * CID system info, and a simple TrueType font otherwise.
	 */
	private PdfFontResource buildFontDict(Font font, String encoding, OpenTypeFont orgFont) throws PDFException {
		boolean cidFont = false;
		boolean showCpmap = (encoding != null && encoding.length() > 0);
		CidSystemInfo csi = null;
		boolean isVerticalFont = false;
		
		if (showCpmap)
		{
			// An encoding with CID system info takes the Type0 path. One known only in cmapNames
			// takes the simple TrueType path with that named encoding. Anything else is rejected.
			if (cidSystemInfos.containsKey(encoding))
			{
				csi = cidSystemInfos.get(encoding);
				if (encoding.equals("Identity-V") || encoding.equals("Identity-H")) {
					throw new PDFException("Identity-H/V encodings require embedded font");
				}
				cidFont = true;
				// Only a "-V" suffix marks vertical, and vertical encodings are rejected further
				// down.
				isVerticalFont = encoding.endsWith("-V");
			}
			else if (cmapNames.contains(encoding))
			{
				
			}
			else {
				throw new PDFException("Unrecognized encoding.");
			}
			
		}
		
		String fontName = font.getName();
		int hyphen = fontName.indexOf('-');
		
		// Only a hyphen after the first character splits the name, so "Arial-BoldMT" becomes
		// "Arial" and "-X" stays whole.
		if (hyphen > 0) {
			fontName = fontName.substring(0, hyphen);
		}
		
		PdfDictionary fontDict = new PdfDictionary();
		fontDict.put("Type", new PdfName("Font"));
		
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_REGULAR);
		// At size 1000, FontMetrics widths come out directly in PDF glyph units of 1/1000 em.
		attributes.put(TextAttribute.SIZE, 1000f);
		Font fontSecond = font.deriveFont(attributes);
		FontMetrics fm = FontMetricsUtil.getFontMetrics(fontSecond.deriveFont(new AffineTransform()));
		// The missing-glyph width becomes MissingWidth and is also the fallback DW.
		int missingWidthCallout = fm.charWidth((char) fontSecond.getMissingGlyphCode());
		// Stays -1 when no character is measured, and then feeds FontBBox and MaxWidth as -1.
		int maxFontWidth = -1;
		
		if (cidFont) {
			fontDict.put("Subtype", new PdfName("Type0"));
			fontDict.put("BaseFont", new PdfName(fontName + "-" + encoding));
			fontDict.put("Encoding", new PdfName(encoding));
			
			PdfArray descendants = new PdfArray();
			fontDict.put("DescendantFonts", new PdfObjectReference(descendants));
			
			PdfDictionary cidDict = new PdfDictionary();
			descendants.insert(0, cidDict);
			
			cidDict.put("Type", new PdfName("Font"));
			cidDict.put("Subtype", new PdfName("CIDFontType2"));
			cidDict.put("BaseFont", new PdfName(fontName));

			if (isVerticalFont) {
				throw new PDFException("Vertical text not supported yet.");
			} else {
				List<Span> spans = new LinkedList<Span>();
				// One span per displayable char in the Basic Multilingual Plane, keyed by its
				// UTF-16 value. Code points above 0xFFFF are never measured.
				for (int i = 0; i <= 0xffff; i++)
				{
					char c = (char)i;
					if (fontSecond.canDisplay(c)) {
						int width = fm.charWidth(c);
						Span span = new Span();
						span.start = i;
						span.end = i;
						span.depth = width;
						spans.add(span);
						maxFontWidth = Math.max(maxFontWidth, width);
					}
				}
				
				//	Pick the most frequently used width as DW
				int mostFrequentWidth = -1;
				int mostFrequentWidthCount = -1;
				Map<Integer, Integer> widthFrequency = new HashMap<Integer, Integer>();
				for (Span span: spans)
				{
					Integer sWidth = span.depth;
					int curFreq = widthFrequency.containsKey(sWidth) ? 1 + widthFrequency.get(sWidth) : 1;
					widthFrequency.put(sWidth, curFreq);
					if (curFreq > mostFrequentWidthCount) {
						mostFrequentWidth = sWidth;
						mostFrequentWidthCount = curFreq;
					}
				}
				
			 	int dw;
				if (mostFrequentWidthCount > 3)	// If this width occurs more than three times, we save space by making it the default value.
					dw = mostFrequentWidth;
				else
					dw = missingWidthCallout; // Just use what the system uses as default;
				
				cidDict.put("DW", new PdfNumber2(dw));
				
				// Spans with the DW width are dropped because DW already covers them. Each
				// remaining span is merged into the previous one when its code follows directly
				// and its width matches. For example, 48..57 all at 556 with DW 500 become one
				// span 48-57 at 556. A dropped DW code between two codes breaks the run.
				List<Span> consolidatedSpans = new LinkedList<Span>();
				Span thisPrior = null;
				for (Span thisSpan : spans) {
					if (thisSpan.depth == dw)
						continue;
					
					if (thisPrior == null) {
						thisPrior = thisSpan;
					} else {
						if (thisSpan.start == thisPrior.end + 1 && thisSpan.depth == thisPrior.depth) {
							// Setting end to start is enough because every span built above covers
							// exactly one code.
							thisPrior.end = thisSpan.start;
						} else {
							consolidatedSpans.add(thisPrior);
							thisPrior = thisSpan;
						}
					}
				}
				if (thisPrior != null) {
					consolidatedSpans.add(thisPrior);
					thisPrior = null;
				}
				
				PdfArray W = new PdfArray();
				PdfArray li = null;
				int lastStart = 0;
				// Builds the W array from the merged spans. A run of single codes, each one higher
				// than the last, becomes "start [w1 w2 ...]", and a span covering several codes
				// becomes "start end w". For example, 65 at 500, 66 at 600 and 67..70 at 700 give
				// [65 [500 600] 67 70 700].
				for (Span span: consolidatedSpans) {
					if (li != null) {
						if (span.start != span.end || span.start != lastStart + li.size()) {
							W.add(new PdfNumber2(lastStart));
							W.add(li);
							li = null;
						} else {
							// Continue using last span.
							li.add(new PdfNumber2(span.depth));
							continue;
						}
					}
					
					
					if (span.start != span.end) {
						W.add(new PdfNumber2(span.start));
						W.add(new PdfNumber2(span.end));
						W.add(new PdfNumber2(span.depth));
					} else { // span.start == span.end
						lastStart = span.start;
						li = new PdfArray();
						li.add(new PdfNumber2(span.depth));
					}
				}
				if (li != null) {
					W.add(new PdfNumber2(lastStart));
					W.add(li);
				}
				
				cidDict.put("W", new PdfObjectReference(W));
			}			

			PdfDictionary cidSystemInfo = new PdfDictionary();
			cidDict.put("CIDSystemInfo", new PdfObjectReference(cidSystemInfo));
			// csi is non-null here because cidFont is only set after csi is found.
			cidSystemInfo.put("Ordering", new PdfString(csi.ordering));
			cidSystemInfo.put("Registry", new PdfString(csi.registry));
			cidSystemInfo.put("Supplement", new PdfNumber2(csi.supplement));
			
			PdfDictionary fontDescriptor = new PdfDictionary();
			cidDict.put("FontDescriptor", new PdfObjectReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			
			fontDescriptor.put("FontName", new PdfName(font.getPSName()));
			String family = font.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfString(family));
			}
			fontDescriptor.put("Flags", new PdfNumber2(0x20));
			fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0,
					orgFont.getDescent(), maxFontWidth, orgFont.getAscent()));
			fontDescriptor.put("Ascent", new PdfNumber2((int) orgFont.getAscent()));
			fontDescriptor.put("Descent", new PdfNumber2((int) orgFont.getDescent()));
			fontDescriptor.put("CapHeight", new PdfNumber2((int) orgFont.getAscent()));
			if (font.isItalic())
				fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
			else
				fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
			if (font.isBold()) {
				fontDescriptor.put("StemV", new PdfNumber2(150));
				fontDescriptor.put("FontWeight", new PdfNumber2(700));
			} else {
				fontDescriptor.put("StemV", new PdfNumber2(90));
				fontDescriptor.put("FontWeight", new PdfNumber2(400));
			}
			fontDescriptor.put("MaxWidth", new PdfNumber2(maxFontWidth));
			fontDescriptor.put("MissingWidth", new PdfNumber2(missingWidthCallout));
		} else {
			fontDict.put("Subtype", new PdfName("TrueType"));
			fontDict.put("BaseFont", new PdfName(fontName));
			
			//	Widths array
			CharEncoding ce;
			if (showCpmap)
				ce = CharEncoding.forName(encoding);
			else
				ce = ZapfDingbatsEncoding.getInstance();

			//	Widths
			char[] aAcChars = ce.getChars();
			
			PdfArray widths = new PdfArray();
			
			// One width per byte code 0..255, matching FirstChar 0 and LastChar 255. The encoding
			// must supply at least 256 chars.
			for (int i = 0; i <= 0xff; i++) { 
				int width = fm.charWidth((int) aAcChars[i]);
				widths.add(new PdfNumber2(width));
				maxFontWidth = Math.max(maxFontWidth, width);
			}
			
			fontDict.put("FirstChar", new PdfNumber2(0));
			fontDict.put("LastChar", new PdfNumber2(0xff));
			fontDict.put("Widths", new PdfObjectReference(widths));


			if (showCpmap)
				fontDict.put("Encoding", new PdfName(encoding));
			PdfDictionary fontDescriptor = new PdfDictionary();
			fontDict.put("FontDescriptor", new PdfObjectReference(fontDescriptor));
			fontDescriptor.put("Type", new PdfName("FontDescriptor"));
			
			fontDescriptor.put("FontName", new PdfName(fontName));
			String family = font.getFamily();
			if (family != null && family.length() > 0) {
				fontDescriptor.put("FontFamily", new PdfString(family));
			}
			fontDescriptor.put("Flags", new PdfNumber2(0x20));
			fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0, orgFont.getDescent(), maxFontWidth, orgFont.getAscent()));
			fontDescriptor.put("Ascent", new PdfNumber2((int) orgFont.getAscent()));
			fontDescriptor.put("Descent", new PdfNumber2((int) orgFont.getDescent()));
			fontDescriptor.put("CapHeight", new PdfNumber2((int) orgFont.getAscent()));
			if (font.isItalic())
				fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
			else
				fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
			
			if (font.isBold()) {
				fontDescriptor.put("StemV", new PdfNumber2(150));
				fontDescriptor.put("FontWeight", new PdfNumber2(700));
			} else {
				fontDescriptor.put("StemV", new PdfNumber2(90));
				fontDescriptor.put("FontWeight", new PdfNumber2(400));
			}

			fontDescriptor.put("MaxWidth", new PdfNumber2(maxFontWidth));
			fontDescriptor.put("MissingWidth", new PdfNumber2(missingWidthCallout));
		}
		
		PdfFontResource cachedFont = findCachedFont(fontDict);
		return cacheFont(cachedFont, fontDict);
	}	
	
	/**
	 * Reads the font program into memory once and uses the same bytes for the AWT Font, the
	 * metrics and the embedded stream. Adds widths, descriptor, file stream and font dictionary as
	 * document objects and caches the font reference under its name.
	 */
	public Font embedFont(InputStream fontStream, int itsType, Hashtable<String, PdfReference> fontCache) throws IOException, FontFormatException, PDFException, Exception {
		byte[] mData = StreamUtils.readBytes(fontStream);
		
		Font newFont = Font.createFont(itsType, new ByteArrayInputStream(mData));
		
		PdfStream contentStream = new PdfStream();

		contentStream.put("Filter", new PdfName("FlateDecode"));
		contentStream.setData(mData);					
		// Length1 records the unfiltered byte length of the program.
		contentStream.put("Length1", new PdfNumber2(mData.length));
		
		FontProgram tyeFont = FontProgram.open(ByteBuffer.wrap(mData), null);
		int faMaxWidth = 0;

		PdfArray widths = new PdfArray();

			char[] aAcChars = ZapfDingbatsEncoding.getInstance().getChars();
			
			for (int i = 0; i < 0x100; i++) {
				float dWidth = tyeFont.getGlyph(aAcChars[i], false, false).getAdvance();
				// Advances are scaled to 1000 units per getFlags(). For example, an advance of
				// 1024 with getFlags() of 2048 gives 500.
				int enumUnits = Math.round (dWidth * 1000.0f / tyeFont.getFlags());
				widths.add(new PdfNumber2(enumUnits));
				faMaxWidth = Math.max(faMaxWidth, enumUnits);
			}

		PdfReference widthRef = fontSource.getDocument().addObject(widths);
	
		int nXHeight = 0;
		int nCapHeightRank = faMaxWidth;
		int nAscender = (int) Math.round(1000.0 * tyeFont.getScaleX() / tyeFont.getFlags());
		int nDescender = -(int) Math.round (1000.0 * tyeFont.getScaleY() / tyeFont.getFlags());
		Rectangle fontBBox = tyeFont.getFontBBox();
	
		int llx = (int) Math.round(1000.0 * fontBBox.getMinX() / tyeFont.getFlags());
		int urx = (int) Math.round(1000.0 * fontBBox.getMaxX() / tyeFont.getFlags());
		PdfArray bBox = new PdfArray();
		bBox.add(new PdfNumber2(llx));
		bBox.add(new PdfNumber2(-nDescender));
		bBox.add(new PdfNumber2(urx));
		bBox.add(new PdfNumber2(nAscender));
		
		String fontName = newFont.getFontName();
		// Names starting with "dialog" use getName() instead, matching the name getFontResource
		// derives for those fonts.
		if (fontName.toLowerCase().startsWith("dialog"))
			fontName = newFont.getName();
		
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		fontDescriptor.put("Ascent", new PdfNumber2(nAscender));
		fontDescriptor.put("CapHeight", new PdfNumber2(nAscender));
		fontDescriptor.put("Descent", new PdfNumber2(-nDescender));
		fontDescriptor.put("Flags", new PdfNumber2(0x20)); // Non-symbolic
		fontDescriptor.put("FontBBox", bBox);
		fontDescriptor.put("FontName", new PdfName(fontName));
		
		if (newFont.isItalic()) 
			fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
		else
			fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
		
		if (newFont.isBold()) {
			fontDescriptor.put("StemV", new PdfNumber2(150));
			fontDescriptor.put("FontWeight", new PdfNumber2(700));
		} else {
			fontDescriptor.put("StemV", new PdfNumber2(90));
			fontDescriptor.put("FontWeight", new PdfNumber2(400));
		}
		
		PdfReference fileRef = fontSource.getDocument().addObject(contentStream);

		// TrueType programs go under FontFile2, everything else under FontFile.
		if (itsType == Font.TRUETYPE_FONT) {
			fontDescriptor.put("FontFile2", fileRef);
		} else {
			fontDescriptor.put("FontFile", fileRef);
		}
	
		PdfReference descriptorRef = fontSource.getDocument().addObject(fontDescriptor);
		
		PdfDictionary font = new PdfDictionary();
	
		font.put("Type", new PdfName("Font"));
	
		if (itsType == Font.TRUETYPE_FONT) {
			font.put("Subtype", new PdfName("TrueType"));
		} else {
			font.put("Subtype", new PdfName("Type1"));
		}
		
		font.put("Name", new PdfName(fontName));
		font.put("BaseFont", new PdfName(fontName));
		font.put("FirstChar", new PdfNumber2(0));
		font.put("LastChar", new PdfNumber2(0xff));
		
		font.put("Widths", widthRef);
		font.put("FontDescriptor", descriptorRef);
		font.put("Encoding", new PdfName("WinAnsiEncoding"));
		
		// Later getFontResource calls with the same name return this object instead of building a
		// new one.
		fontCache.put(fontName, fontSource.getDocument().addObject(font));
		
		return newFont;
	}
	
	
	/**
	 * Returns a cached reference when one exists under the styled name. For a Base 14 font it
	 * returns a Type1 dictionary without a font file. Otherwise it returns null unless
	 * useEmbeddedFontsWithReservedNames is set, in which case it builds a TrueType dictionary with
	 * metrics but no font file. Each new dictionary is added to the document and cached under the
	 * styled name.
	 */
	public PdfReference getFontResource(Font force, boolean useEmbeddedFontsWithReservedNames, Hashtable<String, PdfReference> fontCache) {
		boolean isBold = force.isBold();
		boolean isItalic = force.isItalic();
		String name = force.getFontName();
		
		
		
		// Logical "dialog" fonts get a comma style suffix, for example "Dialog,BoldItalic".
		if (name.toLowerCase().startsWith("dialog") )
		{
			name = force.getName(); 
			if (isBold && isItalic) name += ",BoldItalic";
			else
			{
				if (isBold) name += ",Bold";
				else if (isItalic) name += ",Italic";
			}
		}
		else if (force.getStyle() != Font.PLAIN)
		{
			// For example, "Arial,Bold" that is bold and italic is cut to "Arial". Neither style
			// word is then in the name, so styleFix is 3 and the name becomes "Arial,BoldItalic".
			// A name already holding "Heavy" or "Oblique" gets no suffix for that style.
			int styleFix = 0;	// Bit0-is bold, bit1-is italic
			if (name.indexOf(',') != -1) // Strip Truetype style off of font name.
				name = name.substring(0, name.indexOf(','));
			
			if (isBold && !name.toLowerCase().contains("bold") && !name.toLowerCase().contains("heavy"))
				styleFix |= 1;
			
			if (isItalic && !name.toLowerCase().contains("italic") && !name.toLowerCase().contains("oblique"))
				styleFix |= 2;
			
			switch (styleFix)
			{						
			case 0: // The name already carries the style
				// No change needed			
				break;
			case 1:
				name += ",Bold";
				break;
			case 2:
				name += ",Italic";
				break;
			case 3:
				name += ",BoldItalic";
				break;
			}
		}
		
		
		// The cache key includes the style suffix, so bold and plain variants are cached
		// separately.
		PdfReference fontReference = fontCache.get(name);
		
		if (fontReference != null)
			return fontReference;
		
		String abbrev = Base14Fonts.getBaseFontName(force);
		
		if (abbrev != null)
		{
			fontReference = fontCache.get(abbrev);
			
			if (fontReference != null)
				return fontReference;
			else
			{
				PdfDictionary font = new PdfDictionary();
				font.put("Type", new PdfName("Font"));
				font.put("Subtype", new PdfName("Type1"));
				font.put("BaseFont", new PdfName(abbrev));
				// Add the encoding only if the font is not ZapfDingbats or Symbol.
				if (!"ZapfDingbats".equalsIgnoreCase(force.getName()) && !"Symbol".equalsIgnoreCase(force.getName()))
					font.put("Encoding", new PdfName("WinAnsiEncoding"));
				
				fontReference = fontSource.getDocument().addObject(font);
				
				fontCache.put(name, fontReference);
				
				return fontReference;
			}
		}
		
		// See if we should automatically embed the font
		if (!useEmbeddedFontsWithReservedNames)
			return null;
	
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_REGULAR);
		attributes.put(TextAttribute.SIZE, 1000f);
		
		PdfArray widths = new PdfArray();

		Font fontSecond = force.deriveFont(attributes);

		FontMetrics fm = FontMetricsUtil.getFontMetrics(fontSecond.deriveFont(new AffineTransform()));

		int maxWidth = 0;
		
		ZapfDingbatsEncoding lchRemap = ZapfDingbatsEncoding.getInstance();
		
		// Widths for byte codes 0..255 in the order of FirstChar 0 and LastChar 255.
		for (int i = 0; i < 0x100; i++) {
			char c = lchRemap.toChar((byte) i);
			int width = fm.charWidth(c);
			widths.add(new PdfNumber2(width));
			maxWidth = Math.max(maxWidth, fm.charWidth(c));
		}
		
		PdfReference widthRef = fontSource.getDocument().addObject(widths);
			
		// 0x20 is the PDF nonsymbolic flag, and 64 is the italic flag.
		int nFlags = 0x20;
		
		if (isItalic) nFlags += 64; // Italic

		if (force instanceof StyledFont) {
			StyledFont emboldener = (StyledFont) force;
			if (emboldener.syntheticBold) {
				nFlags -= 32; 			// not non-symbolic
				nFlags += 4;			// symbolic
			}
			if (emboldener.syntheticItalic) nFlags += 1; // fixed width
			if (emboldener.syntheticUnderline) nFlags += 2; // serif
			if (emboldener.syntheticStrikethrough) nFlags += 8; // script
		}
		
		PdfDictionary fontDescriptor = new PdfDictionary();
		
		fontDescriptor.put("Type", new PdfName("FontDescriptor"));
		fontDescriptor.put("Ascent", new PdfNumber2(fm.getAscent()));
		fontDescriptor.put("CapHeight", new PdfNumber2(fm.getAscent()));
		// FontMetrics reports descent as a positive number, while PDF expects it below the
		// baseline, hence the negation.
		fontDescriptor.put("Descent", new PdfNumber2(-fm.getDescent()));
		fontDescriptor.put("Flags", new PdfNumber2(nFlags));
		// The box spans from 0 to the widest measured char horizontally and from descent to ascent
		// vertically.
		fontDescriptor.put("FontBBox", PdfConversions.rectToPdfArray(0, -fm.getDescent(), maxWidth, fm.getAscent()));
		fontDescriptor.put("FontName", new PdfName(name));
		
		if (isItalic) 
			fontDescriptor.put("ItalicAngle", new PdfNumber2(-13));
		else
			fontDescriptor.put("ItalicAngle", new PdfNumber2(0));
		
		if (isBold) {
			fontDescriptor.put("StemV", new PdfNumber2(150));
			fontDescriptor.put("FontWeight", new PdfNumber2(700));
		} else {
			fontDescriptor.put("StemV", new PdfNumber2(90));
			fontDescriptor.put("FontWeight", new PdfNumber2(400));
		}
		
		PdfReference descriptorRef = fontSource.getDocument().addObject(fontDescriptor);
		
		PdfDictionary font = new PdfDictionary();
	
		font.put("Type", new PdfName("Font"));
		font.put("Subtype", new PdfName("TrueType"));
		
		font.put("BaseFont", new PdfName(name));
		font.put("Encoding", new PdfName("WinAnsiEncoding"));
		font.put("Widths", widthRef);
		font.put("FontDescriptor", descriptorRef);		
		font.put("FirstChar", new PdfNumber2(0));
		font.put("LastChar", new PdfNumber2(0xff));
		
		
		fontReference = fontSource.getDocument().addObject(font);
		
		fontCache.put(name, fontReference);

		
		return fontReference;
	}

	

	
}
