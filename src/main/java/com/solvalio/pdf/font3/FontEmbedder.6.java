package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.LocalFonts;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.font.FontRewriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber2;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.rb.font.FontCacheEntry;
import com.solvalio.font3.FontMappings;
import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.font.embed.CharEncoding;
import com.solvalio.util.LicenseValidator;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Checks whether a PDF font can be embedded from a standard or local font, and writes the font
 * program, descriptor, widths and encoding into the font dictionary.
 */
public class FontEmbedder {
	/**
	 * Result of checkEmbeddable. checkEmbeddable attaches a callback only to CanEmbed results; for
	 * every other status getCallback returns null.
	 */
	public static class EmbedOutcome {
		/**
		 * Embeds the font when invoked.
		 */
		private EmbedCallback callback;
		
		/**
		 * Status of checking if the font can be embedded.
		 */
		public final EmbedStatus status;
		
		/**
		 * Message associated with the status.
		 */
		public final String detail;
		
		/**
		 * Constructor.  
		 * 
		 * @param status status of the embedding check
		 * @param detail message associated with the status code
		 */
		public EmbedOutcome(EmbedStatus status, String detail) {
			this.status = status;
			this.detail = detail;
		}
		
		public EmbedOutcome(EmbedStatus status) {
			this(status, (String)null);
		}
		
		public EmbedOutcome(EmbedStatus status, EmbedCallback callback) {
			this(status);
			this.callback = callback;
		}
		
		/**
		 * Gives the label alone, or label, a colon and the detail, e.g. "Error:" followed by the
		 * message.
		 */
		public String describe() {
			StringBuilder sb = new StringBuilder();
			
			sb.append(status.getLabel());
			if (detail != null && detail.length() > 0) {
				sb.append(':');
				sb.append(detail);
			}
			
			return sb.toString();
		}
		
		public EmbedCallback getCallback() {
			return callback;
		}
	}
	
	public enum EmbedStatus {
		CanEmbed("Can Embed"),
		NoBaseName("Font Dictionary missing basename"), 
		MatchingFontNotFound("Could not find matching font to embed"), 
		FontDoesntAllowEmbedding("Font's permissions do not allow embedding"), 
		Other("Error"), 
		VerticalMode("Embedding fonts for vertical mode text not currenlty supported");  // TODO: See if we can support vertical fonts.
		
		/**
		 * Human readable description of the status.
		 */
		private String label;
		
		public String getLabel() {
			return label;
		}
		
		EmbedStatus(String label) {
			this.label = label;
		}
	}
	
	/**
	 * Map key for a character code given as its raw bytes. The array is stored as passed, so it
	 * must not change while the key is in a map.
	 */
	public static class ByteKey implements Comparable<ByteKey> {
		byte[] bytes;

		public ByteKey(byte[] bytes) {
			this.bytes = bytes;
		}
		
		/**
		 * Shorter arrays sort before longer ones whatever their content; equal lengths compare by
		 * big-endian value. Example: {0x41} < {0x00,0x00}, and {0x00,0x41} (65) < {0x01,0x00}
		 * (256).
		 */
		public int compareTo(ByteKey k) {
			if (bytes.length == k.bytes.length) {
				// Size of arrays is the same so let's compare bytes
				int i = asInt();
				int j = k.asInt();
			
				return (i < j) ? -1 : ((i > j) ? 1 : 0);
			} else {
				return (bytes.length < k.bytes.length) ? -1 : ((bytes.length > k.bytes.length) ? 1 : 0);
			}
		}
		
		/**
		 * Packs the bytes big-endian, e.g. {0x12,0x34} gives 0x1234 = 4660. The array must hold at
		 * least one byte.
		 */
		public int asInt() {
			int i = bytes[0] & 0x00ff;
			
			for (int j = 1; j < bytes.length; j++) {
				i = (i << 8) | (bytes[j] & 0x00ff);
			}
			
			return i;
		}
		
		/**
		 * Equal keys have the same length and value, so they get the same hash.
		 */
		public int hashCode() {
			return asInt();
		}
		
		/**
		 * Equality follows compareTo, so keys of different length are never equal: {0x00,0x41} and
		 * {0x41} are distinct codes.
		 */
		public boolean equals(Object o) {
			if (o instanceof ByteKey) {
				if (compareTo((ByteKey)o) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	private class Std14Embedder implements EmbedCallback {

		private String fontName;
		private PdfFontResource entry;
		
		public Std14Embedder(String fontName, PdfFontResource entry) {
			this.fontName = fontName;
			this.entry = entry;
		}
		
		/**
		 * writeTo passes null, so a standard font is always embedded whole.
		 */
		private void embedStd14(String std14Font, PdfFontResource entry, AppearanceState activeAppearenceState, Set<Character> text) throws PDFException {
			// TODO: For now, require that text is Set to null
			if (text != null) {
				throw new PDFException("Subsetting not currently supported for embedding Std14 font. [2]");
			}
			
			embedType1Font(entry, std14Font);
		}
		
		/**
		 * Embed the standard font into the document.
		 */
		@Override
		public void writeTo(Map<ByteKey, String> encodedToChar, AppearanceState activeAppearenceState, boolean subsetFont, boolean subsetWidths) throws PDFException {
			embedStd14(fontName, entry, activeAppearenceState, null);
		}
		
	}
	
	/**
	 * Checks whether every entry of the set is a single character that appears in the
	 * standard character table.
	 * 
	 * @param characterSet
	 * @return
	 */
	private static boolean allCharsAvailable(Set<String> characterSet) {
		// Load the character table
		char[] charTable = ByteDecoder.getInstance().getCharTable();
		
		// Convert character table to String
		String s = "";
		for (int i = 0; i < charTable.length; i++) {
			s += charTable[i];
		}
		
		// Determine which characters are missing
		for (Iterator<String> iter = characterSet.iterator(); iter.hasNext(); ) {
			String ss = iter.next();
			
			// Only single characters can be looked up in the table
			if (ss.length() != 1) 
				return false;  
			
			char c = ss.charAt(0);
			
			// 0xCA is looked up as a plain space (0x20)
			if (c == 0xCA) {
				c = (char) 0x20;
			}
			
			if (s.indexOf(c) == -1) {
				return false;
			}			
		}
		
		return true; 
	}
	
	/**
	 * Turns per-code widths into a PDF W array; a negative width means the code has none. As side
	 * effects it sets avgWidth (integer mean of the non-negative widths, -1 if there are none) and
	 * defaultWidth (the most frequent width if it occurs more than 3 times, else -1). widths must
	 * hold at least widthLen entries. Example: [500,500,500,600,-1] drops the trailing -1, gives
	 * avgWidth (1500+600)/4 = 525, defaultWidth -1 because 500 occurs only 3 times, and returns [0
	 * 2 500 3 [600]].
	 */
	private PdfArray buildCodeRanges(int widthLen, List<Integer> widths, int defaultWidth) {
		avgWidth = -1;
		int lastWithWidth = -1;
		long totalWidth = 0;
		int count = 0;
		
		// Load widths into linked list
		List<Span> spans = new LinkedList<Span>();
		for (int i = 0; i < widthLen; i++) {			
			Integer width = widths.get(i);
			
			// Add to linked list
			Span span = new Span();
			span.start = i;
			span.end = i;
			span.depth = width;
			spans.add(span);
			
			// Compute average thing
			if (width >= 0) {
				lastWithWidth = i;
				totalWidth += width;
				count++;
			}									
		}
		
		// Figure out the average
		if (count > 0) {
			avgWidth = (int)(totalWidth / count);
		}
		
		// Remove trailing entries without a width
		while (!spans.isEmpty() && spans.get(spans.size()-1).start > lastWithWidth) {
			spans.remove(spans.size()-1);
		}
		
		// Figure out the most common count and a list of the ranges
		int maxCount = -1;
		int maxCountDepth = -1;
		
		Map<Integer, Integer> depthCount = new HashMap<Integer,Integer>();
		for (Iterator<Span> iter = spans.iterator(); iter.hasNext(); ) {
			Span span = iter.next();
			
			// Keep track of the count of each depth
			Integer key = span.depth;
			int nCount = 1;
			if (depthCount.containsKey(key)) {
				nCount = depthCount.get(key) + 1;
			} 
			depthCount.put(key, nCount);
			
			if (nCount > maxCount && key != Integer.valueOf(0)) {
				maxCount = nCount;
				maxCountDepth = key;
			}
		}
			
		// Compute the DW value
		this.defaultWidth = -1;
		if (maxCount > 3) {  // Only use DW if it repeats more than 3 times
			this.defaultWidth = maxCountDepth;
		}
		
		// Cleanup the spans
		Span current = null;
		List<Span> ranges = new LinkedList<Span>();
		while (spans.size() > 0) {
			Span span = spans.get(0);
			
			// Spans are in code order, one per code, so a span merges into the current one
			// whenever its width matches; any change of width starts a new range.
			if (current == null) {
				current = span;
			} else if (span.start == current.end + 1 && span.depth == current.depth) {
				current.end = span.start;
			} else {
				ranges.add(current);
				
				current = span;
			}			
			
			spans.remove(0);
		}
		if (current != null) ranges.add(current);
		
		PdfArray topArray = new PdfArray();
		int continuedFrom = 0;
		PdfArray continuedArray = null;
		// A single-code range is collected with the single-code ranges that directly follow it
		// into one "start [w1 w2 ...]" entry. A multi-code range is written as "start end width".
		// Example: widths 500 at 0, 600 at 1, 700 at 2 give [0 [500 600 700]].
		for (Iterator<Span> iter = ranges.iterator(); iter.hasNext(); ) {
			Span range = iter.next();
			boolean continued = false;
			
			if (continuedArray != null) {
				if (range.start == range.end && range.start == continuedFrom + continuedArray.size()) {
					// Add
					continuedArray.add(new PdfNumber2(range.depth));
					continued = true;
				} else {
					// Add to the top
					topArray.add(new PdfNumber2(continuedFrom));
					topArray.add(continuedArray);
					
					continuedArray = null;
				}
			}
			
			if (!continued) {
				if (range.start == range.end) {
					continuedFrom = range.start;
					continuedArray = new PdfArray();
					continuedArray.add(new PdfNumber2(range.depth));
				} else {
					topArray.add(new PdfNumber2(range.start));
					topArray.add(new PdfNumber2(range.end));				
					topArray.add(new PdfNumber2(range.depth));
				}				
			}						
		}
		// Flush the last collected run, which no later range closed.
		if (continuedArray != null) {
			// Finish continuing
			topArray.add(new PdfNumber2(continuedFrom));
			topArray.add(continuedArray);
		}
		
		return topArray;
	}
	
	private DocumentResources fontSource;
	
	private static Class<?> cmapClass = null;
	
	private static String defaultText = "";

	/**
	 * Backspace character code.
	 */
	public static final int BACKSPACE = 8;
	/**
	 * Line feed character code.
	 */
	public static final int LINE_FEED = 10;
	/**
	 * Carriage return character code.
	 */
	public static final int CARRIAGE_RETURN = 13;
	
	private FontContext charRanges;

	private static Map<String, CidSystemInfo> cidSystemInfos = new TreeMap<String, CidSystemInfo>();
	private static Set<String> cmapNames;
	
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
	
	private static Hashtable<String, FontCacheEntry> fontCache;
	
	private static Hashtable<String, Integer> nameIndex;
	
	/**
	 * Average width computed by buildCodeRanges
	 */
	private int avgWidth;
	
	/**
	 * Most common width computed by buildCodeRanges, or -1
	 */
	private int defaultWidth;

	private class EmbeddedFontWriter implements EmbedCallback {
		private PdfFontResource font;
		private OpenTypeFont file;
		
		public EmbeddedFontWriter(PdfFontResource font, OpenTypeFont file, FontSource fontSource) {
			this.font = font;
			this.file = file;
		}
		
		@Override
		public void writeTo(Map<ByteKey, String> encodedToChar, AppearanceState activeAppearenceState, boolean subsetFont, boolean subsetWidths) throws PDFException {
			embedFont(file, font, activeAppearenceState, encodedToChar, subsetFont, subsetWidths);
		}
		
	}
	
	/**
	 * Determine whether the font can be embedded because it can load it and the PDF
	 * says it can be embedded.
	 * 
	 * @return status of if the font can be embedded.
	 */
	public EmbedOutcome checkEmbeddable(PdfFontResource font) throws PDFException {
    	String tmpBaseFont = font.getStrippedName();
    	if (tmpBaseFont == null) {
    		return new EmbedOutcome(EmbedStatus.NoBaseName);
    	} 
    	
    	// Standard fonts are checked first, so they are embedded through embedType1Font and never
    	// need a matching local font file.
    	if (FontMappings.getStandardFont(tmpBaseFont) != null) {
    		return new EmbedOutcome(EmbedStatus.CanEmbed, new Std14Embedder(tmpBaseFont, font));
    	}
		
    	// Try to load the font; style bit 1 is bold, bit 2 italic
		int fontStyle = font.getStyle();
		boolean bold = ((fontStyle & 1) != 0 ? true : false);
		boolean italic = (((fontStyle & 2) != 0) ? true : false);
    	OpenTypeFont fontFile = LocalFonts.getFont(tmpBaseFont, bold, italic);
    	
    	if (fontFile == null) {
    		return new EmbedOutcome(EmbedStatus.MatchingFontNotFound);
    	}
    	
    	return buildEmbedResult(fontFile, font);	    	
	}
	
	/**
	 * Checks whether the given local font may be embedded for the PDF font.
	 * 
	 * @param fontFile font to check.
	 * 
	 * @return status of if the font can be embedded.
	 * 
	 * @throws PDFException 
	 */
	private EmbedOutcome  buildEmbedResult(OpenTypeFont fontFile, PdfFontResource font) throws PDFException {
		// Check that the font can be embedded
		if (!fontFile.canEmbed()) {
			return new EmbedOutcome(EmbedStatus.FontDoesntAllowEmbedding);
		} 
		
		// Check that it's not a bitmap-only font
		if (fontFile.isBitmapOnly()) {
			return new EmbedOutcome(EmbedStatus.FontDoesntAllowEmbedding);
		}

		// Get the encoding, can only embed if can determine encoding used to map fonts
		loadQSfntly();
		// Built with null text, so the check covers the whole font. An encoding error gives Other
		// with its message, and vertical writing is refused before a writer is created.
		FontSource builder = buildEncodingInfo(font, new AppearanceState(), null);
		if (builder.hasError()) {
			return new EmbedOutcome(EmbedStatus.Other, builder.getErrorMessage());
		} else if (builder.isVertical()) { 
			return new EmbedOutcome(EmbedStatus.VerticalMode);
		} else {
			EmbeddedFontWriter writer = new EmbeddedFontWriter(font, fontFile, builder);
			
			return new EmbedOutcome(EmbedStatus.CanEmbed, writer);
		}
	}
	
	/**
	 * Loads the font file through the reflectively loaded font class.
	 * 
	 * @param fontFilePath
	 * @return the loaded font object
	 */
	private Object loadFontFromPath(String fontFilePath, int fontFileNumber, boolean vertical) throws PDFException {
		loadQSfntly();
		
		if (fontFilePath == null) throw new PDFException("'path' must be set to load font.");
		
		try {
			// getMethod matches the boxed types exactly, so loadFont must be declared with Integer
			// and Boolean, not int and boolean. Any failure, a missing method included, surfaces
			// as a PDFException carrying only the message.
			Method m = cmapClass.getMethod("loadFont", String.class, Integer.class, Boolean.class);

			return m.invoke(cmapClass, fontFilePath, fontFileNumber, vertical);
		} catch (Exception ex) {
			throw new PDFException(ex.getMessage());
		}				
	}
	
	/**
	 * Takes source character map and embeds the TrueType/OpenType font program, reduced to the glyphs
	 * of the characters that are used.
	 * 
	 * @param fontFile font to embed.
	 * @param pdfFont PDF font holding resources related to the original font.
	 * @param activeAppearenceState state of the font to write into PDF.
	 * @param encodedTextToUnicode character map showing how to map PDF character codes to Java unicode characters. The Java unicode 
	 * characters are the values of the map. 
	 * @param subsetFont if set to true, the PDF font is passed on when building the glyph map of CID-keyed fonts.
	 * @param subsetWidths if set to true, a CIDSet is written for CID-keyed fonts.
	 * 
	 * @throws PDFException problems occuring during embedding
	 */
	private void embedFont(OpenTypeFont fontFile, PdfFontResource pdfFont, AppearanceState activeAppearenceState, Map<ByteKey, String> encodedTextToUnicode, boolean subsetFont, boolean subsetWidths) throws PDFException {
		// Check that the font can be embedded
		if (!fontFile.canEmbed()) throw new PDFException("Embedding not allowed for this font.");
		
		// Check that it's not a bitmap-only font
		if (fontFile.isBitmapOnly()) throw new PDFException("Bitmap-only embedding not supported.");

		loadQSfntly();

		if (activeAppearenceState == null) activeAppearenceState = new AppearanceState(); 
		
		// Figure all characters to encode
		Set<Character> text = new HashSet<Character>();
		for (Iterator<String> iter = encodedTextToUnicode.values().iterator(); iter.hasNext(); ) {
			String ss = iter.next();
			
			char c = ss.charAt(0);
			
			text.add(c);
		}
		
		// Get the encoding
		FontSource builder = buildEncodingInfo(pdfFont, activeAppearenceState, text);
		if (builder.hasError()) throw new PDFException(builder.getErrorMessage());
		
		try {

			// Load the font
			Object fontObj = loadFontFromPath(fontFile.getFilePath(), fontFile.getFontIndex(), false);
			
			// Apply sub-setting
			if (text != null) {
				Method m = cmapClass.getMethod("subsetFont", Object.class, Boolean.class, Set.class);
				
				fontObj = m.invoke(cmapClass, fontObj, false, text);
			}

			
			// Get the font name
			String fontName = fontFile.getPSName();

			// Subset fonts get a tag of six random uppercase letters followed by "+" in front of the name
			if (builder.isSubset()) {
				// A fresh random tag is drawn on every embed, so embedding the same font twice
				// gives two different names. nextInt(26) keeps offset+1 within the 26 letters.
				String tag = "";
				String azbet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

				Random gen = new Random();
				
				for (int i = 1; i <= 6; i++) {
					int offset = gen.nextInt(26);
					
					tag += azbet.substring(offset, offset+1);
				}
				
				fontName = tag + "+" + fontName;
			}
			
			// Get general font info			
			Rectangle bounds = fontFile.getBounds();
			PdfArray fontBBox = new PdfArray();
			fontBBox.add(new PdfNumber2((int)bounds.getMinX()));  // First element is the x-coordinate of the lower left corner
			fontBBox.add(new PdfNumber2((int)bounds.getMinY()));  // Second is the y-coordinate
			fontBBox.add(new PdfNumber2((int)bounds.getMaxX()));  // Third is the x-coordinate of the upper right corner
			fontBBox.add(new PdfNumber2((int)bounds.getMaxY()));  // Fourth is the y-coordinate
			// This local shadows the field set by buildCodeRanges. Here it is the font's first
			// advance width, used for any code that has no width of its own.
			int defaultWidth = fontFile.getFirstAdvance();
			int maxWidth = fontFile.getMaxAdvance();			
			int avgWidth = -1;
						
			// Preserve existing ToUnicode
			PdfDictionary dict = pdfFont.getDictionary();
			dict.putEntry("Type", new PdfName("Font"));
			
			// Read before dict.clear() below, which would otherwise drop the original ToUnicode
			// entry before it can be put back.
			PdfObject toUnicode = dict.getRaw("ToUnicode");
			
			// Dictionary that receives the font descriptor, CID-type or non-CID-type
			PdfDictionary fontDescriptor = null; 
			GlyphMapBuilder fontMap = null;
			PdfArray widthArray = null;
			
			if (builder.isCIDKeyed()) {				
				// The encoding name must be a key of cidSystemInfos, since info's registry,
				// ordering and supplement are written below.
				CidSystemInfo info = cidSystemInfos.get(builder.getEncodingName());
				fontMap = new GlyphMapBuilder(cmapClass, fontObj, info, text, builder.getEncodingName(), (subsetFont ? pdfFont : null));
								
				// Build CID-keyed Type0 font
				dict.clear();
				dict.putEntry("Subtype", new PdfName("Type0"));
				dict.putEntry("BaseFont", new PdfName(fontName));
				
				
				String encodingName = builder.getEncodingName();
				// Identity-H and Identity-V are predefined names and go in directly; any other
				// encoding is embedded as a CMap stream.
				if (encodingName.startsWith("Identity-")) {
					dict.putEntry("Encoding", new PdfName(encodingName));
				} else {
					embedCMap(dict, encodingName);
				}

				// Write top level array pointing to the CIDFontType2 descendant font
				PdfArray descendantArray = (PdfArray)dict.getResolved("DescendantFonts");
				if (descendantArray == null) {
					descendantArray = new PdfArray();
					dict.putEntry("DescendantFonts", this.fontSource.getObjectStore().addObject(descendantArray));
				}
				
				PdfDictionary descendantFont = null;
				if (descendantArray.size() == 0) {
					descendantFont = new PdfDictionary();
					descendantArray.setElement(0, descendantFont);
				} else {
					descendantFont = (PdfDictionary)descendantArray.getResolved(0);
					descendantFont.clear();
				}
				
				descendantFont.putEntry("Type", new PdfName("Font"));
				descendantFont.putEntry("Subtype", new PdfName("CIDFontType2"));
				descendantFont.putEntry("BaseFont", new PdfName(fontName));		
				
				PdfDictionary cidSystemInfo = new PdfDictionary();
				descendantFont.putEntry("CIDSystemInfo", cidSystemInfo);
				
				cidSystemInfo.putEntry("Ordering", new PdfString(info.ordering));
				cidSystemInfo.putEntry("Registry", new PdfString(info.registry));
				cidSystemInfo.putEntry("Supplement", new PdfNumber2(info.supplement));
												
				//
				// Create CIDToGIDMap: two bytes of glyph id for every CID.
				//
				// This stream is also compressed
				SortedMap<Integer, Integer> codeToGlyph = fontMap.getCodeToGlyphMap();
				// Two bytes per CID, high byte first, for every CID from 0 to getMaxCode().
				// Example: maxCode 99 gives 200 bytes, and CID 3 mapped to glyph 0x0102 puts 0x01
				// and 0x02 at bytes 6 and 7.
				byte[] cidMapBytes = new byte[(fontMap.getMaxCode() + 1) * 2];
				for (int idx = 0; idx <= fontMap.getMaxCode(); idx++) {
					if (!codeToGlyph.containsKey(idx)) {
						// CID not available in mapping, so map it to glyph 0 
						cidMapBytes[(idx * 2)] = 0;
						cidMapBytes[(idx * 2) + 1] = 0;
					} else {
						int mappedIndex = codeToGlyph.get(idx);
						cidMapBytes[(idx * 2)] = (byte)((mappedIndex & 0xFF00) >> 8);
						cidMapBytes[(idx * 2) + 1] = (byte)(mappedIndex & 0x00FF);
					}
				}
				PdfStream cidMap = new PdfStream();
				cidMap.putEntry("Filter", new PdfName("FlateDecode"));
				cidMap.setCompressedData(cidMapBytes);
				descendantFont.putEntry("CIDToGIDMap", this.fontSource.getObjectStore().addObject(cidMap));
				
				// Glyph widths
				if (builder.isVertical()) {
					throw new PDFException("Vertical font not supported - yet...");
				} else {
					widthArray = fontMap.buildWidthArray();  // Glyph Width array
					descendantFont.putEntry("W", fontSource.getObjectStore().addObject(widthArray));
				}
				
				avgWidth = fontMap.getAverageWidth();
				int mostCommonWidth = fontMap.getMostCommonWidth();
				// With no common width in the glyph map, DW falls back to the font's first advance
				// width.
				if (mostCommonWidth == -1) mostCommonWidth = defaultWidth;
				descendantFont.putEntry("DW", new PdfNumber2(mostCommonWidth));

				fontDescriptor = descendantFont;
				
			} else {
			
				dict.clear();
				// A simple font covers codes 0..255 unless it is a subset whose used codes span at
				// least two distinct values. A subset using a single code keeps 0..255, since i <
				// j needs two distinct codes.
				int firstChar = 0;
				int lastChar = 255;
				
				if (builder.isSubset()) {
					// One character may be encoded by several codes; all of them widen the
					// FirstChar..LastChar range.
					Map<Character, List<Integer>> groups = CharEncoding.forName(builder.getEncodingName()).groupByChar();
					int i = 256, j = -1;
					for (Iterator<Character> iter = text.iterator(); iter.hasNext(); ) {
						Character c = iter.next();
						
						List<Integer> indices = groups.get(c.charValue());
						if (indices != null)
							for (Iterator<Integer> iter2 = indices.iterator(); iter2.hasNext(); ) {
								int x = iter2.next().intValue();
								if (x < i) i = x;
								if (x > j) j = x;
							}					
					}		
					if (i < j) {
						firstChar = i;
						lastChar = j;
					}
				}

				// Build simple TrueType font
				dict.putEntry("BaseFont", new PdfName(fontName));
				dict.putEntry("Subtype", new PdfName("TrueType"));
				dict.putEntry("FirstChar", new PdfNumber2(firstChar));  // Code of first character in subset
				dict.putEntry("LastChar", new PdfNumber2(lastChar));  // Code of last character in subset
				
				if (!builder.isSubset()) {
					dict.putEntry("Encoding", new PdfName(builder.getEncodingName()));
				} else {
					dict.putEntry("Encoding", new PdfName(builder.getEncodingName()));
				}
				
				char[] encodingCharTable = CharEncoding.forName(builder.getEncodingName()).getCharTable();
				
				maxWidth = -1;
				avgWidth = -1;
				int num = 0;
				// Load widths
				PdfArray widths = new PdfArray();
				for (int idx = firstChar; idx <= lastChar; idx++) {
					char c = encodingCharTable[idx];
					int width = fontFile.getCharWidth(c);
	
					// Codes outside the subset, the replacement character 0xFFFD and characters
					// the font gives no width (-1) all get the default width.
					if (builder.isSubset() && !text.contains(c)) {
						// Character not part of the subset
						width = defaultWidth;
					} else if (c == 0xFFFD) { // Replacement character
						width = defaultWidth; 
					} else if (width == -1) {  // Default character width
						width = defaultWidth;
					}
					
					if (width > maxWidth) maxWidth = width;
					num++;
					avgWidth += width;
	
					// Add to the array
					widths.add(new PdfNumber2(width));
				}
				
				if (num > 0) {
					avgWidth = Math.round((float)avgWidth / (float)num);
				}
				
				dict.putEntry("Widths", fontSource.getObjectStore().addObject(widths));
				
				fontDescriptor = dict;
				
			}
			
			// Keep an existing ToUnicode, otherwise build one from the encoded text
			if (toUnicode != null) {
				dict.putEntry("ToUnicode", toUnicode);
			} else if (encodedTextToUnicode.size() > 0) {
				// A failed ToUnicode build is only logged; the font is still embedded without one.
				try {
					dict.putIndirect("ToUnicode", buildToUnicodeCMap(encodedTextToUnicode));
				} catch (PDFException e) {
					LicenseValidator.logThrowable(new RuntimeException(e));
				}
			}
			
			// Write descriptor (same for CID-type and
			// non-CID-type)
			PdfDictionary fontDescriptorDictionary = new PdfDictionary();

			// Nonsymbolic flag, plus the italic flag for italic fonts
			int flags = 32;

			if (fontFile.isItalic()) flags |= 64;

			fontDescriptor.putEntry("FontDescriptor", fontSource.getObjectStore().addObject(fontDescriptorDictionary));
			
			fontDescriptorDictionary.putEntry("Type", new PdfName("FontDescriptor"));
			fontDescriptorDictionary.putEntry("FontName", new PdfName(fontName));
			fontDescriptorDictionary.putEntry("FontFamily", new PdfString(fontFile.getFamilyName()));
			fontDescriptorDictionary.putEntry("Flags", new PdfNumber2(flags));
			fontDescriptorDictionary.putEntry("FontBBox", fontBBox);
			// Italic fonts get a fixed angle of -11; all others get 0.
			fontDescriptorDictionary.putEntry("ItalicAngle", new PdfNumber2(fontFile.isItalic() ? -11 : 0));
			fontDescriptorDictionary.putEntry("CapHeight", new PdfNumber2(fontFile.getFallbackAscent()));
			fontDescriptorDictionary.putEntry("Ascent", new PdfNumber2(Math.round(fontFile.getAscent())));
			fontDescriptorDictionary.putEntry("Descent", new PdfNumber2(Math.round((fontFile.getDescent()) * -1.0f)));
			fontDescriptorDictionary.putEntry("StemV", new PdfNumber2(0));  // TODO: This value is not correct but we don't have a way to compute this value
			
			// Optional properties
			if (avgWidth >= 0) fontDescriptorDictionary.putEntry("AvgWidth", new PdfNumber2(avgWidth));
			if (maxWidth >= 0) fontDescriptorDictionary.putEntry("MaxWidth", new PdfNumber2(maxWidth));
			if (defaultWidth > 0) fontDescriptorDictionary.putEntry("MissingWidth", new PdfNumber2(defaultWidth));

			
			// A CIDSet is written only for CID-keyed fonts, and only when subsetWidths is set.
			if (builder.isCIDKeyed() && subsetWidths) {
				// Write the CIDSet
				writeCIDSet(dict, fontMap);
			}
			
			
			// 	Get the binary font stream, the entire OTF/TTF font file
			Method m = cmapClass.getMethod("saveFontToStream", Object.class);
			byte[] results = (byte[])m.invoke(cmapClass, fontObj);

			// Save the entire OTF/TTF font
			PdfStream fontStream2 = new PdfStream();
			fontStream2.putEntry("Filter", new PdfName("FlateDecode"));
			fontStream2.setCompressedData(results);
			// Length1 is the byte count of the font program itself (results.length), not of the
			// stored stream.
			fontStream2.putEntry("Length1", new PdfNumber2(results.length));
			fontDescriptorDictionary.putEntry("FontFile2", fontSource.getObjectStore().addObject(fontStream2));
			
		} catch (Exception ex) {
			LicenseValidator.logThrowable(ex);
			
			throw new PDFException("Error embedding system font.", ex);
		}

	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] block = new byte[0xffff];
		int blen;
		while ((blen = in.read(block)) != -1) {
			bos.write(block, 0, blen);		
		}
		
		bos.flush();
		
		return bos.toByteArray();
	}
	
	/**
	 * Rewrites the cmap tables of the embedded font program and stores the result
	 * as FontFile2 in the font descriptor.
	 * 
	 * @throws PDFException
	 */
	public void fixCmapTables(PdfFontResource pdfFont, int missingCMapInIndex, int incorrectPlatformInIndex) throws PDFException {
			
		loadQSfntly();

		PdfDictionary fontDict = pdfFont.getDictionary();
		PdfDictionary fontDesc = null;
		// A Type0 font keeps its descriptor on the first descendant font; a simple font keeps it
		// on the font dictionary.
		if (fontDict.getResolved("Subtype").getText().equals("Type0")) {
			PdfArray arry = (PdfArray)fontDict.getResolved("DescendantFonts");
			fontDesc = (PdfDictionary)((PdfDictionary)arry.getResolved(0)).getResolved("FontDescriptor");
        } else {
        	fontDesc = (PdfDictionary)fontDict.getResolved("FontDescriptor");
        }
		
		PdfStream embeddedFont = (PdfStream)fontDesc.getResolved("FontFile2");
		if (embeddedFont == null) {
			// check if OTF
			embeddedFont = (PdfStream)fontDesc.getResolved("FontFile3");
			if (!embeddedFont.getResolved("Subtype").getText().equals("OpenType")) {
				throw new PDFException("Cannot fix 'cmap' tables for embedded OpenType/CFF font.");
			}
		}
		InputStream fontDataF = embeddedFont.getDecodedStream();

		byte[] fontData2 = FontRewriter.rewriteFont(fontDataF, missingCMapInIndex, incorrectPlatformInIndex);
		
		// Store the rewritten font program
		PdfStream fontFile2= new PdfStream();
		fontFile2.putEntry("Filter", new PdfName("FlateDecode"));
		fontFile2.setCompressedData(fontData2);
		fontFile2.putEntry("Length1", new PdfNumber2(fontData2.length));
		// The rewritten program is always stored as FontFile2, even when it was read from
		// FontFile3.
		fontDesc.putEntry("FontFile2", fontSource.getObjectStore().addObject(fontFile2));		
	}
	
}
