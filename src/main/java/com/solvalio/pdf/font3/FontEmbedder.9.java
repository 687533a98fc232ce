package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font2.OpenTypeFont;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.font.FontCacheEntry;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class FontEmbedder {
	
	private DocumentResources resources;

	private static String defaultText = "";

	public static final int FLAG_3 = 3;
	public static final int FLAG_SYMBOLIC = 5;
	public static final int LINE_FEED = 10;
	public static final int CARRIAGE_RETURN = 13;

	private FontRegistry fontRegistry;
	private static Hashtable<String, FontCacheEntry> fontCache;

	private static Hashtable<String, Integer> nameIndex;
	

	

	private PdfStream buildToUnicode(Object font, Map<Integer, String> glyphsUsed, SortedMap <Integer, Integer> font2Unicode) throws PDFException, IOException, Exception {

		Map<Integer, Integer> inverseMapping = new HashMap<Integer, Integer>();
		if (font2Unicode != null) {
			for (Integer unicode : font2Unicode.keySet()) {
				inverseMapping.put(font2Unicode.get(unicode), unicode);
			}
		}

		String cmapName = "GIDToUnicode";

		SortedSet<CMapRange> cmapRanges = new TreeSet<CMapRange>();

		// The TreeSet orders entries by glyph id; merging below relies on that order.
		for (Integer gid : glyphsUsed.keySet()) {
			String unicode = glyphsUsed.get(gid);
			CMapRange newRange = new CMapRange();
			newRange.start = newRange.end = gid;
			newRange.text = unicode;
			cmapRanges.add(newRange);
		}

		List<CMapRange> simpleCmapRanges = new LinkedList<CMapRange>();

		// These counters set the block headers below and must always equal the number of size-1
		// and size>1 entries in simpleCmapRanges, including after splitting.
		int single = 0;
		int range = 0;
		CMapRange last = null;
		for (CMapRange cr : cmapRanges) {
			if (last == null) {
				last = cr;
			} else {
				int lastSize = last.size();

				// Glyphs merge only when codes are consecutive and both map to one UTF-16 unit
				// continuing the run. For example, 5->'A', 6->'B', 7->'C' becomes one range 5..7
				// starting at 'A'.
				if (
					cr.start == (last.end + 1) &&
					cr.text.length() == 1 &&
					last.text.length() == 1 &&
					cr.text.charAt(0) == (last.text.charAt(0) + lastSize)
				) {
					last.end = cr.start;
				} else {
					simpleCmapRanges.add(last);
					if (lastSize == 1) {
						single++;
					} else {
						range++;
					}

					last = cr;
				}
			}
		}

		if (last != null) {
			simpleCmapRanges.add(last);
			if (last.size() == 1) {
				single++;
			} else {
				range++;
			}

		}

		// A range  has a start and an end whose high 8 bits (0xHH00) are equal.
		// Enforce this rule, and break up any ranges that violate it.
		for (int i = 0; i < simpleCmapRanges.size(); i++) {
			CMapRange cr = simpleCmapRanges.get(i);
			if (cr.size() > 1 && (cr.start & 0xff00) != (cr.end & 0xff00)) {

				int rangeStart = cr.start;
				int rangeEnd = cr.end;
				char startValue = cr.text.charAt(0);

				// The first piece is cut at the end of its 256-code block. For example,
				// 0x00FE..0x0102 starting at 'a' becomes 0x00FE..0x00FF, and the rest,
				// 0x0100..0x0102, starts at 'a'+2.
				cr.end = (cr.start & 0xff00) | 0xff ;

				// Cutting can leave one code, which then counts as a single instead of a range.
				if (cr.size() == 1) {
					range--;
					single++;
				}

				int newRangeStart = cr.end + 1;
				int newRangeEnd = rangeEnd;
				if ((newRangeStart & 0xff00) != (rangeEnd & 0xff00)) {
					newRangeEnd = newRangeStart & 0xff00 | 0xff;
				}
				int newRangeStartValue = startValue + (cr.end - cr.start + 1);
				// This is the number of 256-code boundaries crossed, so it is also the number of
				// extra pieces created.
				int middleCount = ((rangeEnd & 0xff00)- (rangeStart & 0xff00)) >> 8;

				for (int j = 0; j < middleCount; j++) {
					CMapRange newCmapRange = new CMapRange();

					newCmapRange.start = newRangeStart;
					newCmapRange.end = newRangeEnd;
					newCmapRange.text = Character.toString((char) newRangeStartValue);

					// The inserted pieces already satisfy the rule, so the outer loop passes over
					// them without further change.
					simpleCmapRanges.add(i + 1, newCmapRange);
					if (newCmapRange.size() > 1) {
						range++;
					} else {
						single++;
					}

					if (j != middleCount - 1) {
						newRangeStartValue += (newRangeEnd - newRangeStart + 1);
						newRangeStart = newRangeEnd + 1;
						newRangeEnd = rangeEnd;
						if ((newRangeStart & 0xff00) != (rangeEnd & 0xff00)) {
							newRangeEnd = newRangeStart & 0xff00 | 0xff;
						}
					}

				}
			}
		}

		// CMap prefix
		String cmap = "";

		cmap += "/CIDInit /ProcSet findresource begin\r";
		cmap += "12 dict begin\r";
		cmap += "begincmap\r";
		cmap += "/CIDSystemInfo <<\r";

		cmap += "/Registry (" + cmapName + ")\r";
		cmap += "/Ordering (UCS)\r";
		cmap += "/Supplement 0\r";

		cmap += ">> def\r";
		cmap += "/CMapName /" + cmapName + " def\r";

		cmap += "/CMapType 2 def\r";

		cmap += "1 begincodespacerange\r";
		cmap += "<0000><FFFF>\r";
		cmap += "endcodespacerange\r";

		if (single > 0) {
			// PostScript CMaps allow at most 100 entries per beginbfchar or beginbfrange block, so
			// singles are written in blocks of up to 100.
			int chunkSize = 100;
			boolean open = true;
			int singleIndex = 0;

			int bfCharCount = single;
			if (bfCharCount > chunkSize) {
				bfCharCount = chunkSize;
			}

			cmap += bfCharCount + " beginbfchar\r";

			for (CMapRange cr : simpleCmapRanges) {
				if (cr.size() == 1) {

					// A new block opens only after the previous one was closed at a multiple of
					// 100. Its count is what remains, capped at 100, so each header matches the
					// entries that follow it.
					if (singleIndex % chunkSize == 0 && !open) {
						int nextCount = single - singleIndex;
						if (nextCount > chunkSize) {
							nextCount = chunkSize;
						}
						cmap += nextCount + " beginbfchar\r";
						open = true;
					}

					// Codes are padded to four hex digits to match the two-byte codespace
					// <0000><FFFF>.
					String start = Integer.toHexString(cr.start);
					while (start.length() < 4) {
						start = "0" + start;
					}
					cmap += "<" + start + ">";

					cmap += "<";
					String sb = "";
					// The destination is written as UTF-16 code units, four hex digits each, so
					// multi-unit text fits in one entry.
					for (char c : cr.text.toCharArray()) {
						String hex = Integer.toHexString(c);
						while (hex.length() < 4) {
							hex = "0" + hex;
						}
						sb += hex;
					}
					cmap += sb + ">\r";

					if (open && singleIndex % chunkSize == chunkSize - 1) {
						cmap += "endbfchar\r";
						open = false;
					}

					singleIndex++;
				}
			}

			if (open) {
				cmap += "endbfchar\r";
			}
		}

		if (range > 0) {
			int chunkSize = 100;
			boolean open = true;
			int rangeIndex = 0;

			int bfCharCount = range;
			if (bfCharCount > chunkSize) {
				bfCharCount = chunkSize;
			}

			cmap += bfCharCount + " beginbfrange\r";

			for (CMapRange cr : simpleCmapRanges) {
				if (cr.size() > 1) {
					if (rangeIndex % chunkSize == 0 && !open) {
						int nextCount = range - rangeIndex;
						if (nextCount > chunkSize) {
							nextCount = chunkSize;
						}
						cmap += nextCount + " beginbfrange\r";
						open = true;
					}

					String start = Integer.toHexString(cr.start);
					while (start.length() < 4) {
						start = "0" + start;
					}
					cmap += "<" + start + ">";

					String end = Integer.toHexString(cr.end);
					while (end.length() < 4) {
						end = "0" + end;
					}
					cmap += "<" + end + ">";

					cmap += "<";
					String sb = "";
					for (char c : cr.text.toCharArray()) {
						String hex = Integer.toHexString(c);
						while (hex.length() < 4) {
							hex = "0" + hex;
						}
						sb += hex;
					}
					cmap += sb + ">\r";

					if (open && rangeIndex % chunkSize == chunkSize - 1) {
						cmap += "endbfrange\r";
						open = false;
					}

					rangeIndex++;
				}
			}

			if (open) {
				cmap += "endbfrange\r";
			}
		}

		// CMap postfix.
		cmap += "endcmap\r";
		cmap += "CMapName currentdict /CMap defineresource pop\r";
		cmap += "end\r";
		cmap += "end";

		PdfStream cmapStream = new PdfStream();
		cmapStream.putEntry("Filter", new PdfName("FlateDecode"));
		cmapStream.setCompressedData(cmap.getBytes());

		return cmapStream;
	}
	

	


	
	/**
	 * Fonts whose dictionary cannot be read are skipped. Returns the first matching font, or null.
	 */
	private PdfFontResource findCachedFont(PdfDictionary fontDict)
	{
		PdfFontResource newFont = null;
		
		List<PdfFontResource> fonts = loadFonts();
		
		for (PdfFontResource font : fonts) {
			PdfDictionary fd = null;
			
			try {
				fd = font.getFontDictionary();
			} catch (PDFException e) {
			}
			
			if (fd != null) {
				if (fontsMatch(fontDict, fd)) {
					newFont = font;
					break;
				}
			}
		}
		
		return newFont;
	}
	
	/**
	 * When font is null the dictionary is stored as a new resource. If storing fails, null is
	 * returned. Otherwise the existing font is reused, and the font file of the new dictionary is
	 * released.
	 */
	private PdfFontResource cacheFont(PdfFontResource font, PdfDictionary fontDictionary)
	{
		PdfFontResource newFont = font;
		
		if (newFont == null) {
			//Add to document resource.
			PdfReference fontRef = null;
			
			try {
				fontRef = resources.getDocument().storeFont(fontDictionary);
			} catch (PDFException e) {
			}
			
			if (fontRef != null) {
				newFont = new PdfFontResource(resources, fontRef);
				addFont(newFont);
			}
		} else {
			// Already cached: release the duplicate font file.
			if (fontDictionary.getFontFile() != null) {
				resources.getDocument().releaseFont(fontDictionary.getFontFile());
			}
		}
		
		return newFont;
	}
	
	/**
	 * Checks run in order: BaseFont, Subtype, FontDescriptor, Encoding, Widths. They stop at the
	 * first mismatch. A key missing from both dictionaries counts as a match, and any exception
	 * makes the result false.
	 */
	public static boolean fontsMatch (PdfDictionary fontDict1, PdfDictionary fontDict2) {
		
		if (fontDict1 == fontDict2) {
			return true;
		}
		
		boolean bRet = true;
		
		try {
			PdfObject base = fontDict1.getResolved("BaseFont");
			PdfObject base2 = fontDict2.getResolved("BaseFont");
			
			bRet = widthsMatch(base, base2);
			
			if (bRet) {
				PdfObject subtype = fontDict1.getResolved("Subtype");
				PdfObject subtype2 = fontDict2.getResolved("Subtype");
				
				bRet = widthsMatch(subtype, subtype2);
			}
			
			if (bRet) {
				PdfObject fontDes = fontDict1.getResolved("FontDescriptor");
				PdfObject fontDes2 = fontDict2.getResolved("FontDescriptor");
				
				bRet = widthsMatch(fontDes, fontDes2);
			}
			
			if (bRet) {
				PdfObject encoding = fontDict1.getResolved("Encoding");
				PdfObject encoding2 = fontDict2.getResolved("Encoding");
				
				bRet = widthsMatch(encoding, encoding2);
			}
			
			if (bRet) {
				
				PdfObject widths = fontDict1.getResolved("Widths");
				PdfObject widths2 = fontDict2.getResolved("Widths");
				
				bRet = widthsMatch(widths, widths2);
			}
		} catch (Exception e) {
			bRet = false;
		}
		
		
		return bRet;
	}
	
	/**
	 * Both null matches. Exactly one null never matches.
	 */
	private static boolean widthsMatch(PdfObject base, PdfObject base2) throws PDFException {
		if (base != null && base2 != null) {
			return base.equalsValue(base2);
		} else if (base == null && base2 == null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * A run of consecutive codes mapped to consecutive Unicode values.
	 */
	private static class CMapRange implements Comparable<CMapRange>
	{
		int start;
		int end;
		String text;

		public int size() {
			return end - start + 1;
		}

		@Override
		public int compareTo(CMapRange other) {
			if (other == null) {
				throw new NullPointerException();
			}
			// Ordering uses only start, so two ranges with the same start compare equal and a
			// sorted set keeps just one.
			return start - other.start;
		}

	}

	private class GlyphWidths
	{
		public PdfArray widths;
		public int maxWidth;

		public GlyphWidths(PdfArray wi, int mw) {
			widths = wi;
			maxWidth = mw;
		}
	}

	public static class CidSystemInfo
	{
		String registry;
		String ordering;
		int supplement;

		CidSystemInfo(String rg, String orn, int spl) {
			this.registry = rg;
			this.ordering = orn;
			this.supplement = spl;
		}
	}

	public static class EmbedOutcome
	{
		public final EmbedStatus status;
		public final String detail;
		private EmbedCallback callback;


		public EmbedOutcome (EmbedStatus status) {
			this(status, (String) null);
		}

		public EmbedOutcome (EmbedStatus status, String message) {
			this.status = status;
			this.detail = message;
		}

		public EmbedOutcome (EmbedStatus status, EmbedCallback callback) {
			this(status);
			this.callback = callback;
		}

		/**
		 * Produces "label:detail". The colon and detail appear only when detail is non-empty.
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

	public enum EmbedStatus
	{
		CanEmbed("Can Embed"),
		NoBaseName("Font Dictionary missing basename"),
		MatchingFontNotFound("Could not find matching font to embed"),
		FontDoesntAllowEmbedding("Font's permissions do not allow embedding"),
		Other("Error"),
		VerticalMode("Embedding fonts for vertical mode text not currenlty supported");

		private String label;

		public String getLabel() {
			return label;
		}

		EmbedStatus (String message) {
			this.label = message;
		}
	}

	public interface EmbedCallback {
		void writeTo(Map<ByteKey, String> glyphsUsed, AppearanceState as, boolean bOntoSeparateContentStream, boolean bRemoveSource) throws PDFException;
	}

	private class EmbeddedFontWriter implements EmbedCallback
	{
		private PdfFontResource font;
		private OpenTypeFont program;

		public EmbeddedFontWriter(PdfFontResource font, OpenTypeFont program, RenderSettings settings) {
			this.font = font;
			this.program = program;
		}

		@Override
		public void writeTo(Map<ByteKey, String> glyphsUsed, AppearanceState as, boolean bOntoSeparateContentStream, boolean bDeleteAnnotation) throws PDFException
		{
			embedFont(program, font, as, glyphsUsed, bOntoSeparateContentStream, bDeleteAnnotation);

		}
	}

	private class Std14Embedder implements EmbedCallback
	{
		private String fontName;
		private PdfFontResource entry;

		public Std14Embedder(String name, PdfFontResource entry) {
			this.fontName = name;
			this.entry = entry;
		}

		private void embedStd14(String fontName, PdfFontResource entry, AppearanceState as, Set<Character> glyphsUsed) throws PDFException {

			if (glyphsUsed != null) {
				throw new PDFException("Subsetting not currently supported for embedding Std14 font. [2]");
			}

			embedType1Font(entry, fontName);
		}

		@Override
		public void writeTo(Map<ByteKey, String> glyphsUsed, AppearanceState as, boolean bOntoSeparateContentStream, boolean bDeleteAnnotation) throws PDFException
		{
			// Null is always passed here, so the whole font is embedded regardless of glyphsUsed
			// and the subsetting exception is never reached.
			embedStd14(fontName, entry, as, null);
		}
	}

	public interface NamedFont
	{
		String getName();
		boolean isEmbeddable();
	}

	public static class ByteKey implements Comparable<ByteKey>
	{
		byte[] bytes;

		public ByteKey(byte[] bytes) {
			this.bytes = bytes;
		}

		@Override
		public int compareTo(ByteKey o) {
			// Keys of different length never compare equal, even with the same numeric value. The
			// shorter key sorts first.
			if (bytes.length == o.bytes.length) {
				return Integer.compare(asInt(), o.asInt());
			} else {
				return Integer.compare(bytes.length, o.bytes.length);
			}
		}

		/**
		 * Big-endian value of the bytes. For example, {0x01, 0x02} gives 0x0102 = 258. The array
		 * must be non-empty, or bytes[0] throws.
		 */
		public int asInt() {
			int i = bytes[0] & 0xff;

			for (int j = 1; j < bytes.length; j++) {
				i <<= 8;
				i = i | (bytes[j] & 0xff);
			}
			return i;
		}

		@Override
		public int hashCode() {
			// Equal keys have the same length and asInt, so they always share a hash.
			return asInt();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ByteKey) {
				if (compareTo((ByteKey) obj) == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

	}

}
