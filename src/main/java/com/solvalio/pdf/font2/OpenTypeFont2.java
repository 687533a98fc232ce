package com.solvalio.pdf.font2;

import com.solvalio.font.embed.ByteDecoder;
import com.solvalio.font3.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.font3.FontEmbedder;
import com.solvalio.pdf.font3.PdfFontFactory;
import com.solvalio.pdf.font3.PdfFontResource;
import com.solvalio.pdf.io.StreamUtils;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.util.LicenseValidator;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the tables of one OpenType / TrueType font face (cmap, head, hhea, hmtx, maxp, name, post, OS/2)
 * and keeps the resulting names and metrics.
 */
public class OpenTypeFont2 {

	private PdfFontResource pdfFont;
	private String resourceName;
	private int faceIndex = -1;
	private Map<String, TableRecord> tables = new HashMap<String, TableRecord>();
	
	static final byte[] TAG_SFNT_1_0 = new byte[] { 0, 1, 0, 0 };
	static final byte[] TAG_OTTO     = new byte[] { 'O', 'T', 'T', 'O' };
	static final byte[] TAG_TRUE     = new byte[] { 't', 'r', 'u', 'e' };
	static final byte[] TAG_TYP1     = new byte[] { 't', 'y', 'p', 0x1f };
	static final byte[] TAG_TTCF     = new byte[] { 't', 't', 'c', 'f' };
	
	static final byte[] TAG_CMAP     = new byte[] { 'c', 'm', 'a', 'p' };
	static final byte[] TAG_HEAD     = new byte[] { 'h', 'e', 'a', 'd' };
	static final byte[] TAG_HHEA     = new byte[] { 'h', 'h', 'e', 'a' };
	static final byte[] TAG_HMTX     = new byte[] { 'h', 'm', 't', 'x' };
	static final byte[] TAG_MAXP     = new byte[] { 'm', 'a', 'x', 'p' };
	static final byte[] TAG_NAME     = new byte[] { 'n', 'a', 'm', 'e' };
	static final byte[] TAG_POST     = new byte[] { 'p', 'o', 's', 't' };
	static final byte[] TAG_OS2      = new byte[] { 'O', 'S', '/', '2' };
	private int[][] cmapSegments = null;
	
	private static final int HEAD_FLAG_AAT  = 0x0100;
	private static final int MAC_STYLE_BOLD = 0x0001;
	private static final int MAC_STYLE_ITALIC = 0x0002;
	private int headFlags;
	private int unitsPerEm;
	private Rectangle fontBounds;
	private int macStyle;
	private int hheaAscender;
	private int hheaDescender;
	private int hheaLineGap;
	private int advanceWidthMax;
	private int numberOfHMetrics;
	private int[][] advanceWidths = null;
	private int numGlyphs;

	private static final int PLATFORM_UNICODE   = 0;
	private static final int PLATFORM_MACINTOSH = 1;
	private static final int PLATFORM_WINDOWS   = 3;

	private static final int ENCODING_UNICODE_DEFAULT = 0;  // Plat ID == 0
	private static final int ENCODING_UNICODE_11      = 1;
	private static final int ENCODING_WINDOWS_SYMBOL  = 0;  // Plat ID == 3
	private static final int ENCODING_WINDOWS_UCS4    = 10;

	private static final int SCAN_NOT_FOUND = 0x0;
	private static final int SCAN_FOUND = 0x1;

	private static final int LINE_FEED_CODE = 0xA;
	
	private static final int FORMAT_0  =  0;
	private static final int FORMAT_1  =  1;
	private static final int FORMAT_4  =  4;
	private static final int FORMAT_6  =  6;

	private double italicAngle;
	private short underlinePosition;
	private short underlineThickness;
	private int weightClass;
	private int fsSelection;
	private static final int FS_ITALIC_BIT    = 0x0001;
	private static final int FS_BOLD_BIT      = 0x0020;
	private static final int FS_OBLIQUE_BIT   = 0x0200;
	private short subscriptWidth;
	private short subscriptHeight;
	private short subscriptXOffset;
	private short subscriptYOffset;
	private short superscriptWidth;
	private short superscriptHeight;
	private short superscriptXOffset;
	private short superscriptYOffset;
	private short strikeoutSize;
	private short strikeoutPosition;
	private short familyClass;
	private byte[] panose;
	private String vendorId;
	private short typoAscender;
	private short typoDescender;
	private short typoLineGap;
	private int xHeight;
	private int capHeight;
	private String fontType;
	
	private List<String> nameStrings = new LinkedList<String>();
	private String familyName = "";
	private String fullName = "";
	private String postScriptName = "";
	
	private boolean bold;
	private boolean italic;
	private int lineHeight;
	private int ascent;
	private int descent;
	private int leading;
	private int maxAdvance = -1;
	private int firstAdvance = -1;
	private CmapRanges cmap = null;
	private short[][] glyphMap = null;
	private static final int LOOKUP_MISS = 0;
	private static final int LOOKUP_HIT = 1;
	

	//--------------------------------------------------------------
	private class TableRecord
	{
		public String tag;
		public long offset;
		public long length;
	}

	//--------------------------------------------------------------
	public String getResourceName() { return resourceName; }
	public int getFaceIndex() { return faceIndex; }
	protected String describeSource() {
		if (this.pdfFont != null)
			return String.format("PDFReference:   [%s]", this.pdfFont.getObject().toString());
		else
			return String.format("Java resource:  [%s](%d)", resourceName, faceIndex);
	}

	public OpenTypeFont2(PdfFontResource pdfFont) {
		this.pdfFont = pdfFont;
	}

	public OpenTypeFont2(String resourceName, int faceIndex) {
		this.resourceName = resourceName;
		this.faceIndex = faceIndex;
	}

	public String getFontType() {
		return this.fontType;
	}

	public boolean isBold() {
		return this.bold;
	}

	public boolean isItalic() {
		return this.italic;
	}

	public String getFullName() {
		return this.fullName;
	}

	public String getFamilyName() {
		return this.familyName;
	}
	
	public String getPostScriptName() {
		return this.postScriptName;
	}
	
	public List<String> getNameStrings() {
		return this.nameStrings;
	}

	/**
	 * Font vendor
	 * @return 4 character OpenType vendor tag
	 */
	public String getVendorId() {
		return this.vendorId;
	}

	/**
	 * defined as "sFamilyClass"
	 */
	public short getFamilyClass() {
		return this.familyClass;
	}

	/**
	 * defined as "Panose"
	 */
	public byte[] getPanose() {
		return this.panose;
	}

	/**
	 * Weight class from the 'OS/2' table.
	 */
	public int getWeightClass() {
		return this.weightClass;
	}

	/**
	 * Italic angle from the 'post' table, in degrees.
	 */
	public double getItalicAngle() {
		return this.italicAngle;
	}

	public int getUnitsPerEm() {
		return this.unitsPerEm;
	}

	/**
	 * Ascender, descender and line gap from the 'hhea' table, in font units.
	 */
	int getHheaAscender() { return this.hheaAscender; }
	int getHheaDescender() { return this.hheaDescender; }
	int getHheaLineGap() { return this.hheaLineGap; }

	int getTypoAscender() { return typoAscender; }
	int getTypoDescender() { return typoDescender; }
	int getTypoLineGap() { return typoLineGap; }

	/**
	 * Cap Height, if present.  Falls back to the ascent if missing.
	 */
	public int getCapHeight() {
		return this.capHeight;
	}

	/**
	 * xHeight, if present.  Zero is returned if missing.
	 */
	public int getXHeight() {
		return this.xHeight;
	}

	public Dimension getSubscriptSize() {
		return new Dimension(subscriptWidth, subscriptHeight);
	}
	
	public Dimension getSubscriptOffset() {
		return new Dimension(subscriptXOffset, subscriptYOffset);
	}
	
	public Dimension getSuperscriptSize() {
		return new Dimension(superscriptWidth, superscriptHeight);
	}
	
	public Dimension getSuperscriptOffset() {
		return new Dimension(superscriptXOffset, superscriptYOffset);
	}

	public int getAdvanceWidthMax() {
		return this.advanceWidthMax;
	}
	
	/**
	 * Line height in thousandths of an em:  ascent + |descent| + leading.
	 */
	public float getLineHeight() { return this.lineHeight; }
	
	public float getAscent() { return this.ascent; }
	public float getDescent() { return this.descent; }  // may be a negative number
	public float getLeading() { return this.leading; }  // may be zero

	/**
	 * Strikeout size (thickness), in text space (as fraction of 1em).
	 */
	public float getStrikeoutSize() {
		return (float)strikeoutSize / unitsPerEm;
	}

	/**
	 * Strikeout position (y-offset), in text space (as fraction of 1em).
	 */
	public float getStrikeoutPosition() {
		return (float)strikeoutPosition / unitsPerEm;
	}

	/**
	 * Underline thickness, in text space (as fraction of 1em).
	 */
	public float getUnderlineThickness() {
		return (float)underlineThickness / unitsPerEm;
	}

	/**
	 * Underline position (y-offset), in text space (as fraction of 1em).
	 */
	public float getUnderlinePosition() {
		return (float)underlinePosition / unitsPerEm;
	}

	/**
	 * Bounding rectangle, scaled to 1000 units per em.
	 * The X coordinate specifies the left edge; the Y coordinate specifies the bottom edge;
	 * the height extends upward.
	 */
	public Rectangle getFontBounds() {
		return this.fontBounds;
	}

	public CmapRanges getCmap() {
		return this.cmap;
	}
	
	public int getFirstAdvance() {
		return firstAdvance;
	}
	
	public int getMaxAdvance() {
		return maxAdvance;
	}

	/**
	 * Look up the advance width (in thousandths of an em) mapped for a character.
	 * Returns 0 if no map was built or for an unmapped line feed; other unmapped characters
	 * get the first advance, or the maximum advance if the first one is zero.
	 *
	 * @param ch a character in unicode
	 */
	public int getGlyphIndex(int ch) {

		// If we have no mapping, return zero.
		if (this.glyphMap == null)
			return 0;

		// Binary search for character in the segment table,
		int lo = 0;
		// This binary search assumes glyphMap is sorted by unsigned code. The cmap parsers produce
		// that order only when the font's segments are in ascending order.
		int hi = this.glyphMap.length - 1;
		while(lo <= hi) {
			int mid = (lo + hi) / 2;
			if ( ch == (glyphMap[mid][0] & 0xFFFF) ) {
				// Found
				return this.glyphMap[mid][1];
			}
			else if ( ch < (glyphMap[mid][0] & 0xFFFF) ) {
				// Search between lo and mid-1
				hi = mid-1;
			}
			else if ( ch > (glyphMap[mid][0] & 0xFFFF) ) {
				// Search between mid+1 and hi
				lo = mid+1;
			}
		}

		// An unmapped line feed gets zero width, so it adds no horizontal space.
		if (ch == LINE_FEED_CODE) {
			return 0;
		}
		
		// Default to the first advance, or the maximum if the first is zero.
		int val = getFirstAdvance();
		if (val == 0)
			val = getMaxAdvance();
		
		return val;
	}
	
	public boolean loadFont() throws PDFException, IOException {
		PdfDictionary fontDict = null;
		FontDescriptor descriptor = null;
		PdfStream fontFile = null;
		byte[] fontData = null;
		
		if (this.pdfFont != null) {
			try {
				PdfDictionary fontDictionary = pdfFont.getDictionary();
				
				// Get the full name
				this.fullName = fontDictionary.getResolved("BaseFont").getStringValue();
				
				if (pdfFont.isSimpleFont()) {
					fontDict = (PdfDictionary) fontDictionary.getResolved("FontDescriptor");
				} else {
					PdfArray descendantFonts = (PdfArray) fontDictionary.getResolved("DescendantFonts");
					// A composite font keeps its descriptor on the first descendant font.
					fontDict = (PdfDictionary) ((PdfDictionary) descendantFonts.get(0)).getResolved("FontDescriptor");
				}
				
				// Abort if we have no font descriptor
				descriptor = null;
				if (fontDict != null)
					descriptor = PdfFontFactory.getFontDescriptor(fontDict);
				
				if (descriptor == null)  return false;
				
				// Get the embedded font stream
				fontFile = null;
				if (descriptor.getFontFile2() != null) {
					fontFile = descriptor.getFontFile2();
				} else if (descriptor.getFontFile3() != null) {
					// FontFile3 is only accepted with Subtype OpenType.
					fontFile = descriptor.getFontFile3();
					// A FontFile3 stream is accepted only when its Subtype is OpenType. Any other
					// embedded format makes the load fail.
					String tag = fontFile.getResolved("Subtype").getStringValue();
					if (tag==null || tag.isEmpty())
						return false;
					else if (tag.equals("OpenType"))
						;  // Processed below
					else {
						return false;
					}
				} else
					return false;

				if (fontFile == null)
					return false;
				
				fontData = fontFile.getDecodedData();
			}
			catch (Exception e) {
				LicenseValidator.logThrowable (e);
			}
			finally {
				// Runs before the font data is parsed, so a null cmap gets a placeholder here. A
				// successful parse later replaces it.
				if (this.cmap == null)
					this.cmap = new CmapRanges((int[])null);
				this.cmapSegments = null;
				this.advanceWidths = null;
			}
		}
		else
		{ 
			if (resourceName==null)
				return false;
			
			InputStream resource = FontEmbedder.class.getResourceAsStream(resourceName);
			fontData = StreamUtils.readAll(resource);
		}
		
		try
		{
			byte[] tag = new byte[4];
			System.arraycopy(fontData, 0, tag, 0, tag.length);
			
			int numTables = -1;
			byte[] records = null;

			if ( (compareBytes(tag, 0, TAG_SFNT_1_0, 0, 4) == 0) ||
			     (compareBytes(tag, 0, TAG_OTTO,     0, 4) == 0) ||
			     (compareBytes(tag, 0, TAG_TRUE,     0, 4) == 0) ||
			     (compareBytes(tag, 0, TAG_TYP1,     0, 4) == 0)  )
			{
				// numTables is the uint16 at offset 4. The 16-byte table records start after the
				// 12-byte offset table.
				numTables = readUnsignedShort(fontData, 4);
				records = new byte[numTables * 16];
				System.arraycopy(fontData, 12, records, 0, records.length);
			}
			else if (compareBytes(tag, 0, TAG_TTCF, 0, 4) == 0)
			{
				// Read the TTF/OTF offset array.
				tag = new byte[4];
				System.arraycopy(fontData, 8, tag, 0, tag.length);
				
				long length36 = readUnsignedInt(tag, 0);
				// Each face offset takes 4 bytes after the 12-byte TTC header. A count that cannot
				// fit in the data is rejected before the array is allocated.
				if (length36 > (fontData.length - 12) / 4)
					throw new IOException("TTFI - collection font count exceeds font data.");
				byte[] dirOffsets = new byte[(int)length36 * 4];
				System.arraycopy(fontData, 12, dirOffsets, 0, dirOffsets.length);
				
				// Read the TTF/OTF directory *selected* (by the caller) from the collection.
				long thisFaceOffset = readUnsignedInt(dirOffsets, 0);
				// Face 0, and any negative faceIndex such as the -1 default, read the first
				// directory offset.
				if (this.faceIndex > 0)
				{
					// Choose the correct face from the TTC collection.
					thisFaceOffset = readUnsignedInt(dirOffsets, this.faceIndex*4);
				}
				
				// Read the selected sub-directory.
				tag = new byte[2];
				System.arraycopy(fontData, (int)thisFaceOffset+4, tag, 0, tag.length);

				// Read the number of tables in this tableDir.
				numTables = readUnsignedShort(tag, 0);
				records = new byte[numTables * 16];
				System.arraycopy(fontData, (int)thisFaceOffset+12, records, 0, records.length);
			}

			// A zero table count, or a signature that matched neither branch, ends up here and the
			// method returns false.
			if (numTables <= 0)
				throw new PDFException("TTFI - error reading OpenType font tables.");
				
			// Read the specific tables from the directory.
			int tableRecordsProcessed = 0;
			for (int i=0; i < numTables; i++)
			{
				TableRecord r = new TableRecord();
				// Table record layout:  tag, checkSum, offset, length (uint32 each).
				
				// Ignore zero-length table records.
				r.length = readUnsignedInt(records, i*16 + 12);
				// A zero-length table is kept out of the directory and is never parsed.
				if (r.length != 0)
				{
					r.tag = new String(records, i*16, 4, "ASCII");
					r.offset = readUnsignedInt(records, i*16 + 8);
	
					// Add to the directory of table records
					this.tables.put(r.tag, r);
	
					// 'head' and 'maxp' are needed before the second pass.
					if ( (compareBytes(records, i*16, TAG_HEAD, 0, 4) == 0) )
					{
						parseHead(fontData, r.offset, r.length);
						tableRecordsProcessed++;
					}
					else if ( (compareBytes(records, i*16, TAG_MAXP, 0, 4) == 0) )
					{
						parseMaxp(fontData, r.offset, r.length);
						tableRecordsProcessed++;
					}
					else if ( (compareBytes(records, i*16, TAG_HHEA, 0, 4) == 0) )
					{
						// 'hhea' supplies numberOfHMetrics, which parseHmtx needs. It is not
						// counted because it is optional here.
						parseHhea(fontData, r.offset, r.length);
					}
				}
			}
			
			// Abort unless both 'head' and 'maxp' were read.
			if (tableRecordsProcessed != 2)
				return false;

			// Second Pass -- Read the other tables from the directory.
			int tableRecordsOutstanding = 5;
			for (int i=0; i < numTables; i++)
			{
				long offset = readUnsignedInt(records, i*16 + 8);
				long length = readUnsignedInt(records, i*16 + 12);
				// Ignore zero-length table records.
				if (length == 0)
					continue;
				
				if ( (compareBytes(records, i*16, TAG_CMAP, 0, 4) == 0) )
				{
					parseCmapTable(fontData, offset, length);
					tableRecordsOutstanding--;
				}
				else if ( (compareBytes(records, i*16, TAG_HMTX, 0, 4) == 0) )
				{
					parseHmtx(fontData, offset, length);
					tableRecordsOutstanding--;
				}
				else if ( (compareBytes(records, i*16, TAG_NAME, 0, 4) == 0) )
				{
					parseName(fontData, offset, length);
					tableRecordsOutstanding--;
				}
				else if ( (compareBytes(records, i*16, TAG_POST, 0, 4) == 0) )
				{
					parsePost(fontData, offset, length);
					tableRecordsOutstanding--;
				}
				else if ( (compareBytes(records, i*16, TAG_OS2, 0, 4) == 0) )
				{
					parseOS2(fontData, offset, length);
					tableRecordsOutstanding--;
				}

				// Exit early if no tables are left to hunt for.
				if (tableRecordsOutstanding == 0)
					break;
			}

			// Compute all metrics from the various tables.
			computeMetrics();

			// Aggregate the cmaps, and build glyphMap
			buildCmap();
			// Built after the cmap so glyphMap has the same code order as cmapSegments. It needs
			// both the cmap and hmtx to have been parsed.
			buildGlyphMap();

			return true;
		}
		catch (Exception e) {
			if (LicenseValidator.isDebugEnabled()) {
				System.out.printf("%s:  msg = '%s'\n", e.getClass().getSimpleName(), e.getMessage());
				e.printStackTrace();
			}
			return false;
		}
		finally {
			// The temporary code/glyph and advance arrays are dropped on every path, whether the
			// load succeeded or failed. cmap is never left null.
			if (this.cmap == null)
				this.cmap = new CmapRanges((int[])null);
			this.cmapSegments = null;
			this.advanceWidths = null;
		}
	}

	/**
	 * Compute the metrics.
	 */
	private void computeMetrics()
	{
		// Font Type - infer from available tables.
		if (this.tables.keySet().contains("head") == false)
			this.fontType = "Bitmap SFNT";
		else if (this.tables.keySet().contains("glyf") == true)
			this.fontType = "TrueType";
		else if (this.tables.keySet().contains("CFF ") == true)
			this.fontType = "OpenType v1 (CFF)";
		else if (this.tables.keySet().contains("CFF2") == true)
			this.fontType = "OpenType v2 (CFF2)";
		else
			if (LicenseValidator.isDebugEnabled())
				 System.out.printf("Could not determine font type: %s\n", describeSource());
		
		// Track fonts with no 'cmap', for debugging.
		if (this.tables.keySet().contains("cmap") == false)
			if (LicenseValidator.isDebugEnabled())
				System.out.printf("No 'cmap' table:  %s\n", describeSource());

		// Indicate [AAT] pseudo-flavor.
		if ( (this.headFlags & HEAD_FLAG_AAT) == HEAD_FLAG_AAT)
			this.fontType += " [AAT]";
		
		// Bold/Italic:  1st Rule
		if (this.tables.keySet().contains("OS/2")) {
			
			// Bold?
			if ( (this.fsSelection & FS_BOLD_BIT) == FS_BOLD_BIT)
				this.bold = true;
			else
				this.bold = false;
			
			// Italic?
			if ( ( ( (this.fsSelection & FS_ITALIC_BIT) == FS_ITALIC_BIT) ||
				   ( (this.fsSelection & FS_OBLIQUE_BIT) == FS_OBLIQUE_BIT)  ) )
				this.italic = true;
			else
				this.italic = false;
		}

		// Bold/Italic:  2nd Rule
		else if (this.tables.keySet().contains("head"))
		{
			// Bold?
			if ( (this.macStyle & MAC_STYLE_BOLD) == MAC_STYLE_BOLD)
				this.bold = true;
			else
				this.bold = false;

			// Italic?
			if ( (this.macStyle & MAC_STYLE_ITALIC) == MAC_STYLE_ITALIC)
				this.italic = true;
			else
				this.italic = false;
		}

		// Get the line Height.  Three different sources.
		if (this.tables.keySet().contains("OS/2"))
		{
			// All vertical metrics are scaled to 1000 units per em. Example: typoAscender 1638 at
			// 2048 units per em gives round(799.8) = 800.
			this.ascent = Math.round( (float)1000*this.typoAscender/this.unitsPerEm );
			this.descent = Math.round( (float)1000*this.typoDescender/this.unitsPerEm );
			this.leading = Math.round( (float)1000*this.typoLineGap/this.unitsPerEm );
		}
		else if (this.tables.keySet().contains("hhea"))
		{
			this.ascent = Math.round( (float)1000*this.hheaAscender/this.unitsPerEm );
			this.descent = Math.round( (float)1000*this.hheaDescender/this.unitsPerEm );
			this.leading = Math.round( (float)1000*this.hheaLineGap/this.unitsPerEm );
		}
		else
		{
			// Fall back to the bounding box, with no leading.
			this.ascent = (int)Math.round(this.fontBounds.getMaxY());
			this.descent = (int)Math.round(this.fontBounds.getMinY());
			this.leading = 0;
		}
		
		this.lineHeight = this.ascent + Math.abs(this.descent) + this.leading;
		
		// If there was a blank cap height, estimate it from the ascent.
		if (this.capHeight == 0)
			this.capHeight = this.ascent;		
	}

	/**
	 * Build the CmapRanges from the mapped character codes.
	 */
	private boolean buildCmap() {
		if (this.cmapSegments == null)
			return false;
		
		int[] segmentOffsets = new int[this.cmapSegments.length];
		for (int i=0; i < this.cmapSegments.length; i++) {
	    	segmentOffsets[i] = this.cmapSegments[i][0];
	    }

	    this.cmap = new CmapRanges(segmentOffsets);

	    return true;
    }

	/**
	 * Map each character code to its advance width, sorted for binary search.
	 */
	private boolean buildGlyphMap() {
		
		if (this.cmapSegments == null)
			return false;
		if (this.advanceWidths == null)
			return false;
		
		this.glyphMap = new short[this.cmapSegments.length][2];
		for (int i=0; i < this.cmapSegments.length; i++) {
			// First part is the unicode character, and second part is the advance width of its glyph.
			glyphMap[i][0] = (short)this.cmapSegments[i][0];
			int advIndex = this.cmapSegments[i][1];
			// Glyph ids outside the hmtx range, or negative, fall back to the first advance
			// instead of failing.
			if (advanceWidths.length > advIndex && advIndex >= 0) {
				// The width is cast to short. Advances above 32767 would wrap, but ones scaled to
				// 1000 per em stay far below that.
				glyphMap[i][1] = (short)this.advanceWidths[advIndex][0];
			} else {
				// Glyph out of range: use the first advance.
				glyphMap[i][1] = (short)this.getFirstAdvance();
			}
		}
		
		return true;
	}

	/**
	 * Parse the 'head' table.
	 */
	private void parseHead(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);
		
		// Skip version, fontRevision, checkSumAdjustment, magicNumber.
		this.headFlags = readUnsignedShort(table, 16);
		// unitsPerEm is the divisor for every scaled metric, so a zero here makes the scaled
		// values overflow or become meaningless.
		this.unitsPerEm = readUnsignedShort(table, 18);
		
		// macStyle follows the bounding box.
		this.macStyle = readUnsignedShort(table, 44);

		// Define the font bounds rectangle (skipping created, modified).
		int xmin = Math.round((float)1000 * readShort(table, 36) / this.unitsPerEm);
		int ymin = Math.round((float)1000 * readShort(table, 38) / this.unitsPerEm);
		int xmax = Math.round((float)1000 * readShort(table, 40) / this.unitsPerEm);
		int ymax = Math.round((float)1000 * readShort(table, 42) / this.unitsPerEm);

		this.fontBounds = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
	}

	/**
	 * Parse the 'hhea' table.
	 */
	private void parseHhea(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);
		
		// Skip version.
		this.hheaAscender = readShort(table, 4);
		this.hheaDescender = readShort(table, 6); 
		this.hheaLineGap = readShort(table, 8);
		this.advanceWidthMax = readUnsignedShort(table, 10);
		
		// Skip to the field indicating the length of hmtx's "longMetrics" array. (in table 'hmtx')
		this.numberOfHMetrics = readUnsignedShort(table, 34);
	}

	/**
	 * Parse the "hmtx" (horizontal metrics) table.
	 * Also track the first advance in <CODE>this.firstAdvance</CODE>.
	 */
	private void parseHmtx(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);

		int advance = 0;
		this.maxAdvance = -1;
		// There is one entry per glyph, indexed by glyph id. hmtx is parsed after maxp, so
		// numGlyphs is already known.
		this.advanceWidths = new int[this.numGlyphs][1];
		
		int minHMetrics = Math.min(numGlyphs, numberOfHMetrics); 
		
		for (int i = 0; i < minHMetrics; i++) {
			// Advance widths are scaled to 1000 units per em. Example: 1229 at 2048 units per em
			// gives 600.
			advance = Math.round((float)1000 * readUnsignedShort(table, i*4) / this.unitsPerEm);
			if (i == 0)
				this.firstAdvance = advance;
			if (advance > maxAdvance)
				this.maxAdvance = advance;
			
			this.advanceWidths[i][0] = advance;
		}
		
		// Glyphs past numberOfHMetrics carry no advance of their own, so they reuse the last long
		// metric read.
		if(numGlyphs > numberOfHMetrics) {
			// The remaining glyphs share the last advance width read.
			int remainingMetrics = numGlyphs - numberOfHMetrics;
			for (int i = 0; i < remainingMetrics; i++) {
				int index = numberOfHMetrics + i;
				this.advanceWidths[index][0] = advance;   // Gets the advance calculated in the previous loop
			}
		}
	}

	/**
	 * Parse the 'maxp' table.
	 */
	private void parseMaxp(byte[] fontData, long offset, long length) throws IOException
	{
		byte[] table = new byte[2];
		// numGlyphs sits at byte 4 of maxp, after the 32-bit version. Only those two bytes are
		// copied, so this table is not bounds-checked.
		System.arraycopy(fontData, (int)(offset + 4), table, 0, table.length);

		this.numGlyphs = readUnsignedShort(table, 0);
	}

	/**
	 * Parse the 'name' table.
	 */
	private void parseName(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);

		// Format 1 name tables are read like format 0.
		int format = readUnsignedShort(table, 0);
		if (format == 1)
		{
			System.out.println("HOLE - TTFI, 'name' table with format = 1");
		}

		int numNameRecords = readUnsignedShort(table, 2);
		int stringStorageOffset = readUnsignedShort(table, 4);
		
		Map<Integer, String> nameMap = new HashMap<Integer, String>();
		nameMap.put(1, "");  // family
		nameMap.put(4, "");  // full name
		nameMap.put(6, "");  // PostScript name

		for (int i=0; i < numNameRecords; i++) 
		{
			// Name records are 12 bytes each and start after the 6-byte header. nameID is at +6,
			// platform at +0, encoding at +2, language at +4, length at +8 and offset at +10.
			int nameId = readUnsignedShort(table, 6 + (i*12) + 6);
		
			if (nameMap.containsKey(nameId) == false)
				continue;
			
			int platformId = readUnsignedShort(table, 6 + (i*12));
			int encodingId = readUnsignedShort(table, 6 + (i*12) + 2);
			int type = 0;
			// Windows (3,1) and (3,0), and Unicode encodings 0, 1 and 3, are decoded as UTF-16BE.
			// Mac (1,0) is decoded byte by byte through ByteDecoder.
			if ( (platformId == PLATFORM_WINDOWS) && (encodingId == ENCODING_UNICODE_11) )    //  (3,1)
				type=1;
			else if ( (platformId == PLATFORM_WINDOWS) && (encodingId == ENCODING_UNICODE_DEFAULT) ) //  (3,0)
				type=1;
			else if (platformId == PLATFORM_UNICODE) 
			{
				switch(encodingId) 
				{
					case ENCODING_UNICODE_DEFAULT: 
					case ENCODING_UNICODE_11:
					case 3: 
						type = 1; 
						break; 
				} 
			} 
			else if ( (platformId == PLATFORM_MACINTOSH) && (encodingId == 0x0) )
				type=2;
			
			int length36 = readUnsignedShort(table, 6 + (i*12) + 8);
			int fullOffset = stringStorageOffset + readUnsignedShort(table, 6 + (i*12) + 10);
			switch (type)
			{
			case 1:
				// UTF-16BE
				char[] cs = new char[length36/2];
				for (int j=0; j < cs.length; j++) {
					cs[j] = (char)((table[fullOffset + j*2] & 0xFF)*256 + (table[fullOffset + j*2 + 1] & 0xFF));
				}
				String dispName = new String(cs);

				// Keep Windows US English names and all Unicode platform names.
				int languageId = readUnsignedShort(table, 6 + (i*12) + 4);
				// 1033 is the Windows US English language id. Only those names, plus
				// Unicode-platform names, fill the family, full and PostScript fields, and a later
				// match overwrites an earlier one.
				if ( (platformId == PLATFORM_WINDOWS) && (languageId == 1033)) {
					nameMap.put(nameId, dispName);
				}
				if ( (platformId == PLATFORM_UNICODE)) 
				{
					nameMap.put(nameId, dispName);
				}
				// Every decoded string is collected once in nameStrings, whatever its language.
				if (nameStrings.contains(dispName) == false) {
					nameStrings.add(dispName);
				}
				break;

			case 2:
				// Macintosh Roman encoding
				String macName = "";
				final ByteDecoder decoder = ByteDecoder.getInstance();
				for (int j=0; j < length36; j++) {
					macName += decoder.decode(table[fullOffset + j]);
				}
				if ( readUnsignedShort(table, 6 + (i*12) + 4) == 0) {
					nameMap.put(nameId, macName);
				}
				if ( nameStrings.contains(macName) == false ) {
					nameStrings.add(macName);
				}
				break;

			default:	
				// Ignored platformId.
				break;
			}
		}
		
		this.familyName = nameMap.get(1);
		this.fullName   = nameMap.get(4);
		this.postScriptName = nameMap.get(6);
		
		// nameMap was seeded with "" for ids 1, 4 and 6, so postScriptName is never null here and
		// the fullName copy does not run.
		if ( (this.postScriptName == null) ) {
			this.postScriptName = this.fullName;
		}
	}

	/**
	 * Parse the 'post' table (italic angle and underline metrics).
	 */
	private void parsePost(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);

		// italicAngle is a 16.16 Fixed. Example: 0xFFF4_0000 reads as -12.0 degrees.
		this.italicAngle = readFixed(table, 4);
		this.underlinePosition = readShort(table, 8);
		this.underlineThickness = readShort(table, 10);
	}

	/**
	 * Parse the 'OS/2' table.
	 */
	private void parseOS2(byte[] fontData, long offset, long length) throws IOException
	{
		checkTableBounds(fontData, offset, length);
		byte[] table = new byte[(int)length];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);

		int version = readUnsignedShort(table, 0);
		this.weightClass = readUnsignedShort(table, 4);
		
		//width class (not used)
		this.subscriptWidth = readShort(table, 10);
		this.subscriptHeight = readShort(table, 12);
		this.subscriptXOffset = readShort(table, 14);
		this.subscriptYOffset = readShort(table, 16);
		this.superscriptWidth = readShort(table, 18);
		this.superscriptHeight = readShort(table, 20);
		this.superscriptXOffset = readShort(table, 22);
		this.superscriptYOffset = readShort(table, 24);
		this.strikeoutSize = readShort(table, 26);
		this.strikeoutPosition = readShort(table, 28);
		this.familyClass = readShort(table, 30);
		this.panose = new byte[10];
		for (int i = 0; i < 10; i++) {
			this.panose[i] = table[32 + i];
		}
		this.vendorId = "";
		for (int i=0; i < 4; i++) {
			// The vendor id is four raw bytes, each taken as one Latin-1 char.
			this.vendorId += (char)(table[58 + i] & 0xFF);
		}
		this.fsSelection = readUnsignedShort(table, 62);
		//skip first unicode, last unicode, fs type, etc
		this.typoAscender = readShort(table, 68);
		this.typoDescender = readShort(table, 70);
		this.typoLineGap = readShort(table, 72);
				
		// xHeight and capHeight exist only in OS/2 version 2 and later. They are read here only
		// when the version is 2 or later and the table extends past byte 86.
		if (version >= 2 && table.length > 86)
		{
			this.xHeight = Math.round((float)1000 * readShort(table, 86) / this.unitsPerEm);
			this.capHeight = Math.round((float)1000 * readShort(table, 88) / this.unitsPerEm);
		}
		else
		{
			this.xHeight = 0;
			this.capHeight = 0;
		}
	}
	
	/**
	 * Parse the 'cmap' table.  Supports subtable formats 4, 6, 12 and 13.
	 */
	private void parseCmapTable(byte[] fontData, long offset, long length) throws IOException
	{
		// Read the mapping records.
		byte[] tag = new byte[2];
		System.arraycopy(fontData, (int)offset+2, tag, 0, tag.length);
		int numTables = readUnsignedShort(tag, 0);

		byte[] records = new byte[numTables * 8];
		System.arraycopy(fontData, (int)offset+4, records, 0, records.length);

		Set vendors = OpenTypeFont.getSupportedFormats();
		Set unicodeFormats = OpenTypeFont.getUnicodeFormats();
		
		// Read records looking for supported tables.
		// Remember the first unicode offset.
		long selectedOffset = -1;
		long lastUnicodeOffset = -1;
		int lastUnicodeOffsetFmt = -1;
		int format = -1;
		String encList = "";
		for (int i=0; i < numTables; i++)
		{
			// Encoding record layout:  platformId (uint16), encodingId (uint16), offset (uint32).

			int platformId = readUnsignedShort(records, i*8 + 0);
			int encodingId = readUnsignedShort(records, i*8 + 2);
			long subtableOffset = readUnsignedInt(records, i*8 + 4);
			
			// Ignore all except the unicode format records on specific platforms.
			boolean recognized = false;
			if ( (platformId==PLATFORM_WINDOWS) && (encodingId == ENCODING_UNICODE_11) )
				recognized = true;
			else if ( (platformId==PLATFORM_WINDOWS) && (encodingId == 10) )
				recognized = true;   // (3,10)
			else if ( (platformId == PLATFORM_UNICODE) && (encodingId == ENCODING_UNICODE_DEFAULT) )
				recognized = true;
			else if ( (platformId == PLATFORM_UNICODE) && (encodingId == ENCODING_UNICODE_11) )
				recognized = true;
			else if ( (platformId == PLATFORM_UNICODE) && (encodingId == 3) )
				recognized = true;
			else if ( (platformId == PLATFORM_UNICODE) && (encodingId == 4) )
				recognized = true;
			
			// Get the table format.
			byte[] cFmt = new byte[2];
			// The subtable offset is relative to the start of the cmap table, not to the start of
			// the file.
			System.arraycopy(fontData, (int)(offset+subtableOffset), cFmt, 0, cFmt.length);
			
			format = readUnsignedShort(cFmt, 0);

			// Track the first unicode ("prefered type") subtable offset, in case there's no
			// platform specific type to match.
			if ( (lastUnicodeOffset == -1) && (unicodeFormats.contains(format)) ) {
				lastUnicodeOffset = subtableOffset;
				lastUnicodeOffsetFmt = format;
			}

			// Ignore unsupported platformIDs.
			if (recognized == false) {
				// For debugging
				encList += String.format("[%d, %d] (fmt %d)  ", platformId, encodingId, format);
				continue;
			}

			// Take the first recognized record with a supported format.
			if (vendors.contains(format) ) {
				selectedOffset = subtableOffset;
				break;
			} else {
				// For debugging
				encList += String.format("[%d, %d] (fmt %d)  ", platformId, encodingId, format);
			}
		}
		
		// If no table is selected, fall back to the unicode subtable.
		if (selectedOffset == -1)
		{
			if (lastUnicodeOffset == -1)
			{
				if (LicenseValidator.isDebugEnabled())
					System.out.printf("'cmap' - no supported subtables (ttfi) - encodings are:  %s : %s\n",  describeSource(), encList);
				return;
			}
			selectedOffset = lastUnicodeOffset;
			format = lastUnicodeOffsetFmt;
		}

		// If the fallback was taken, format is the fallback's format. Otherwise it is the format
		// of the record just selected.
		switch(format) {
			case FORMAT_0:
			case 2:
			case 8:
			case 10:
			case 14:
				 // Known, but unsupported formats are safe to ignore.
				if (LicenseValidator.isDebugEnabled())
					System.out.printf("HOLE - Unsupported (known) 'cmap' subtable format: %d in %s\n", format, describeSource());
				break;
			case FORMAT_4:
				parseCmapFormat4(fontData, offset+selectedOffset);
				break;
			case FORMAT_6:
				parseCmapFormat6(fontData, offset+selectedOffset);
				break;
			case 12:
			case 13:
				parseCmapFormat12(fontData, offset+selectedOffset);
				break;
			default:
				// Warn about formats that are not known.
				if (LicenseValidator.isDebugEnabled())
					System.out.printf("HOLE - Unsupported (unknown) 'cmap' subtable format: %d in %s\n", format, describeSource());
				break;
		}
	}

	/**
	 * Parse a 'cmap' type 4 format table into [code, glyphId] pairs.
	 */
	private void parseCmapFormat4(byte[] fontData, long offset) throws IOException {
		
		byte[] table = new byte[14];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);
		
		int offsetMark = (int)offset + table.length;

		int length36 = readUnsignedShort(table, 2);
		int segCountX2 = readUnsignedShort(table, 6);
		byte[] endCodes = new byte[segCountX2];
		System.arraycopy(fontData, offsetMark, endCodes, 0, endCodes.length);
		offsetMark += endCodes.length;
		
		// Skip reservedPad.
		offsetMark += 2;
		byte[] startCodes = new byte[segCountX2];
		System.arraycopy(fontData, offsetMark, startCodes, 0, startCodes.length);
		offsetMark += startCodes.length;

		byte[] idDeltas = new byte[segCountX2];
		System.arraycopy(fontData, offsetMark, idDeltas, 0, idDeltas.length);
		offsetMark += idDeltas.length;

		// delta is where idRangeOffsets begins, measured from the subtable start. It is used with
		// delta2 to turn idRangeOffset values into indexes into glyphIndexArray.
		long delta = offsetMark - offset;
		byte[] idRangeOffsets = new byte[segCountX2];
		System.arraycopy(fontData, offsetMark, idRangeOffsets, 0, idRangeOffsets.length);
		offsetMark += idRangeOffsets.length;

		// Position of the glyph index array, relative to the subtable.
		long delta2 = offsetMark - offset;
		// length36 is the subtable length. Whatever follows the four segment arrays is the glyph
		// index array, and it may be empty.
		int remainingLen = length36 - (int)delta2;
		byte[] glyphIndexArray = new byte[remainingLen];
		if (remainingLen > 0)
		{
			System.arraycopy(fontData, offsetMark, glyphIndexArray, 0, glyphIndexArray.length);
			offsetMark += glyphIndexArray.length;
		}
		
		// Read all ranges from cmap.
		int start, idRangeOffset, glyphId, end, segcount, code, n;
		short delta1;
		int nDone = 0;
		// First pass: count the codes so cmapSegments can be sized exactly. Both passes must skip
		// and stop on the same segments, or the second pass will index past the array.
		for (segcount=0;  segcount < (segCountX2/2);  segcount++)
		{
			// Skip segments with invalid [start, end] interval.
			start = readUnsignedShort(startCodes, segcount*2);
			if (start > 0xFFFF) continue;
			end = readUnsignedShort(endCodes, segcount*2);
			// Reaching the segment that ends at 0xFFFF stops the walk, so that segment and every
			// segment after it are left out of cmapSegments.
			if (end == 0xFFFF) break;
			if (end > 0xFFFF) end = 0xFFFF;

			n = end - start + 1;
			nDone += n;
			// Limits the total to 0x10000 codes, so overlapping or bogus segments cannot blow up
			// the allocation.
			if (nDone > 0x10000)
				throw new IOException("Too many character codes in 'cmap' subtable.");
		}
		this.cmapSegments = new int[nDone][2];
		nDone = 0;

		for (segcount=0;  segcount < (segCountX2/2);  segcount++)
		{
			// Skip segments with invalid [start, end] interval.
			start = readUnsignedShort(startCodes, segcount*2);
			if (start > 0xFFFF) continue;
			end = readUnsignedShort(endCodes, segcount*2);
			if (end == 0xFFFF) break;
			if (end > 0xFFFF) end = 0xFFFF;
			delta1 = readShort(idDeltas, segcount*2);
			idRangeOffset = readUnsignedShort(idRangeOffsets, segcount*2);

			// Loop through all the character codes in this segment.
			for (code=start;  code <= end;  code++) {

				if (idRangeOffset != 0) {
					// idRangeOffset is counted from this segment's own slot in idRangeOffsets, so
					// the index into glyphIndexArray is that slot's position in the subtable plus
					// idRangeOffset plus 2 per code past start, minus where glyphIndexArray
					// begins. Example: with 3 segments, the slot for segment 1 sits 2 bytes after
					// the slot for segment 0, so an idRangeOffset of 4 reaches the third
					// glyph-array entry when code == start.
					int ndx = (int)(delta + segcount*2 + idRangeOffset + 2*(code - start) - delta2);
					glyphId = readUnsignedShort(glyphIndexArray, ndx);
					if (glyphId != 0)
						glyphId = (glyphId + delta1) & 0xFFFF;
				}
				else
					glyphId = (code + delta1) & 0xFFFF;

				// Store the [code,glyphId] in the cmap.
				this.cmapSegments[nDone][0] = code;
				this.cmapSegments[nDone][1] = glyphId;
				nDone++;
			}
		}
	}

	/**
	 * Parse a 'cmap' type 6 format table into [code, glyphId] pairs.
	 */
	private void parseCmapFormat6(byte[] fontData, long offset) throws IOException {
		
		byte[] table = new byte[10];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);
		
		int firstCode = readUnsignedShort(table, 6);
		int entryCount = readUnsignedShort(table, 8);
		byte[] glyphIds = new byte[entryCount * 2];
		System.arraycopy(fontData, (int)offset + table.length, glyphIds, 0, glyphIds.length);

		int code;
		int glyphIndex;

		this.cmapSegments = new int[entryCount][2];
		int nDone = 0;
		// Code 0xFFFF is left out. The unfilled trailing rows of cmapSegments stay [0, 0].
		for (code = firstCode; code < (firstCode+entryCount); code++)
		{
			glyphIndex = readUnsignedShort(glyphIds, (code-firstCode)*2);

			// Skip code 0xFFFF.
			if (code < 0xFFFF) {
				this.cmapSegments[nDone][0] = code;
				this.cmapSegments[nDone][1] = glyphIndex;
				nDone++;
			}
		}
	}

	/**
	 * Parse a 'cmap' type 12 or 13 format table into [code, glyphId] pairs.
	 * Format 12 maps a range to consecutive glyphs; format 13 maps a range to a single glyph.
	 */
	private void parseCmapFormat12(byte[] fontData, long offset) throws IOException {
		
		byte[] table = new byte[16];
		System.arraycopy(fontData, (int)offset, table, 0, table.length);
		
		int offsetMark = (int)offset + table.length;
		
		int format = readUnsignedShort(table, 0);
		long count = readUnsignedInt(table, 12);
		
		boolean rangeNeedsIncrement = true;
		if (format ==13) {
			rangeNeedsIncrement = false;
		} else if (format == 12)  {
			rangeNeedsIncrement = true;
		} else {
			throw new IOException("Bad format 'cmap' for load_cmap12_OD()");
		}
		
		long start, end, gid;
		int code, n;        
		
		// Every range takes 12 bytes. A count that claims more ranges than the remaining data
		// holds is rejected before any reading starts.
		if (count > (fontData.length - offsetMark) / 12)
			throw new IOException("'cmap' range count exceeds font data.");
		
		// Read all code point ranges and their mapped GIDs.
		byte[] ranges = new byte[12];
		int nDone = 0;
		for (int i = 0; i < count; i++) {
			System.arraycopy(fontData, offsetMark, ranges, 0, ranges.length);
			offsetMark += ranges.length;
			start = readUnsignedInt(ranges, 0);
			end = readUnsignedInt(ranges, 4);
			// Only BMP code points are kept. A range that starts above 0xFFFF is skipped, and one
			// that runs past it is cut off at 0xFFFF.
			if (start > 0xFFFF) continue;
			if (end > 0xFFFF) end = 0xFFFF;
			// A range with end < start gives zero or a negative n. The loop below stores nothing
			// for it, but a negative n also lowers nDone here.
			n = (int)(end - start + 1);
			nDone += n;
			if (nDone > 0x10000)
				throw new IOException("Too many character codes in 'cmap' subtable.");
		}

		// Second pass re-reads the same ranges from the start of the groups and must skip and clip
		// exactly like the first pass.
		offsetMark = (int)offset + table.length;
		this.cmapSegments = new int[nDone][2];
		nDone = 0;
		for (int i = 0; i < count; i++) {
			System.arraycopy(fontData, offsetMark, ranges, 0, ranges.length);
			offsetMark += ranges.length;
			start = readUnsignedInt(ranges, 0);
			end = readUnsignedInt(ranges, 4);
			gid = readUnsignedInt(ranges, 8);
			if (start > 0xFFFF) continue;
			if (end > 0xFFFF) end = 0xFFFF;

			// Store the pairs (code, gid) in the character map table.
			int glyph = (int)gid;
			for (code = (int)start;  code <= end;  code++) {
				this.cmapSegments[nDone][0] = code;
				this.cmapSegments[nDone][1] = glyph;
				nDone++;
				// Format 12 maps each code to the next glyph in turn. Example: range 0x41..0x43
				// with gid 36 gives 36, 37, 38. Format 13 gives every code in the range the same
				// gid.
				if (rangeNeedsIncrement)
					glyph++;
			}
		}
	}

	/**
	 * Compare two byte values at the given offsets for a given length.   
	 * 
	 * @return  0 if all length bytes match, otherwise <CODE>a[i] - b[i]</CODE>
	 */
	protected static int compareBytes(byte[] a, int offsetA, byte[] b, int offsetB, int length)
	{
		for (int i=0; i < length; i++) {
			// Bytes are compared signed, so a nonzero result orders by signed value. Callers here
			// only test for 0.
			if (a[offsetA + i] != b[offsetB + i])
				return a[offsetA + i] - b[offsetB + i];
		}
		return 0;
	}

	/**
	 * Ensure a table's offset and length lie within the font data.
	 */
	private static void checkTableBounds(byte[] fontData, long offset, long length) throws IOException
	{
		// The check uses long math, so offset + length cannot overflow before it is compared.
		if (offset < 0 || length < 0 || offset + length > fontData.length)
			throw new IOException("Font table exceeds font data.");
	}

	/**
	 * 16-bit value from big-endian byte array as unsigned.
	 */
	private static int readUnsignedShort(byte[] bytes, int offset)
	{
		return ((bytes[offset] & 0xFF) << 8) + (bytes[offset + 1] & 0xFF);
	}

	/**
	 * 32-bit value from big-endian byte array as unsigned.
	 */
	private static long readUnsignedInt(byte[] bytes, int offset)
	{
		// Combines two unsigned halves into a long, so values of 2^31 and above stay positive.
		return ( (long)readUnsignedShort(bytes, offset) << 16 & 0xFFFF0000) +
			   (long)( readUnsignedShort(bytes, offset + 2) & 0xFFFF  );
	}

	/**
	 * 16-bit value from big-endian byte array.
	 */
	private static short readShort(byte[] bytes, int offset)
	{
		return (short)readUnsignedShort(bytes, offset);
	}

	/**
	 * 32-bit signed fixed-point number (16.16) as double.
	 */
	private double readFixed(byte[] bytes, int offset)
	{
		// Integer part signed, fraction unsigned. Example: bytes FF FF 80 00 give -1 + 0.5 = -0.5.
		return readShort(bytes, offset) + (double)readUnsignedShort(bytes, offset + 2) / 65536;
	}

	public short[][] getGlyphMap() {
		return this.glyphMap;
	}
	
	public boolean isVariantA() {
		// Compares only the high byte of fsSelection against 0xB2.
		if ((this.fsSelection & 0xFF00) == 0xB200) {
	    	return true;
	    }
		return false;
	}
	
	public boolean isVariantB() {
		// Compares only the high byte of fsSelection against 0xB3.
		if ((this.fsSelection & 0xFF00) == 0xB300) {
	    	return true;
	    }
		return false;
    }
	

}
