package com.solvalio.font.desc;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontFileStream;
import com.solvalio.font.embed.CharEncoding;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FontProgram {
	/** The reference to a parent font */
	FontProgram parentFont;
	/** Horizontal and vertical scaling of the font */
	double scaleX;
	double scaleY;
	/** The width of the notdef glyph */
	int glyphWidth;
	char [] charNames;
	byte fontType = -1;
	String fontName;
	String postScriptName;
	String fullName;
	String familyName;
	GeneralPath glyphOutline;
	int defaultIndex = -1;
	/** Font flags */
	int flags;
	int unitsPerEm;
	Rectangle fontBBox = new Rectangle();
	protected AffineTransform fontMatrix;
	protected Map<Integer, GlyphPath> glyphMapCache = new HashMap<Integer, GlyphPath>();
	int numGlyphs;

	/**
	 * Glyph names mapped to code points. A name that is not of the form uniXXXX is assigned a custom code point from the
	 * private use range.
	 */
	protected Map<String, Integer> unicodeMap = new HashMap<String, Integer>();
	/** Next code point in the private use range for custom code point mapping */
	private int nextCustomCode = 61184;
	/** Upper bound of the private use area */
	private final int PRIVATE_USE_END = 63743;

	/** Stroke width for the notdef glyph */
	private int lineWidth = 1;
	
	/** A path representing the fallback for missing glyphs */
	private GlyphPath notdefGlyph = null;

	protected RawBuffer[] glyphLocations;
	protected FontFileStream fontFile;

	int[] glyphOffsets;
	int[] glyphSizes;

	protected FontDataSource reader;

	/** Format version of the font */
	protected int formatVersion;
	protected static final int FORMAT_UNKNOWN = 0;
	protected static final int FORMAT_TYPE2 = 2;
	protected static final int FORMAT_OPENTYPE = 4;

	protected boolean sfnt = false;

	/**
	 * OpenType
	 */
	static final byte[] MAGIC_TRUETYPE = { 0, 1, 0, 0 };
	static final byte[] MAGIC_TRUE = { 't', 'r', 'u', 'e' };
	static final byte[] MAGIC_TYP1 = { 't', 'y', 'p', '1' };
	static final byte[] MAGIC_OTTO = { 'O', 'T', 'T', 'O' };
	static final byte[] MAGIC_TTCF = { 't', 't', 'c', 'f' };

	/**
	 * Type 1
	 */
	protected static final byte[] MAGIC_PFB = { (byte) 0x80, (byte) 0x01 };
	protected static final byte[] MAGIC_PS_ADOBE_FONT = "%!PS-AdobeFont-".getBytes(); //$NON-NLS-1$
	protected static final byte[] MAGIC_FONTTYPE1 = "%!FontType1-".getBytes(); //$NON-NLS-1$

	/**
	 * CFF
	 */
	protected static final byte[] MAGIC_PS_CID_RESOURCE = "%!PS-Adobe-Resource-CIDFont".getBytes(); //$NON-NLS-1$
	protected static final byte[] MAGIC_PS_CID_RESOURCE_30 = "%!PS-Adobe-3.0 Resource-CIDFont".getBytes(); //$NON-NLS-1$
	protected static final byte[] MAGIC_CONTROL_1 = "\u0001".getBytes();

	/** Private dictionary data passed to the charstring decoder. */
	protected Type1PrivateDict glyphCache;

	/**
	 * Create a font program based on the magic numbers in the first bytes of the buffer.
	 * 
	 * @param bb
	 * @param fontName
	 * @return
	 * @throws IOException
	 */
	public static FontProgram open(ByteBuffer bb, String fontName) throws FontException, IOException {
		try {
			byte[] header = new byte[64];
			bb.get(header);
			bb.position(0);
	
			FontProgram result;
	
			// Check for TrueType or OpenType
			if (compareBytes(header, 0, MAGIC_TRUETYPE, 0, 4) == 0 || compareBytes(header, 0, MAGIC_OTTO, 0, 4) == 0) {
				result = TrueTypeFont.load(new FontDataSource(bb));
				result.sfnt = true;
			} else if (compareBytes(header, 0, MAGIC_TRUE, 0, 4) == 0 || compareBytes(header, 0, MAGIC_TYP1, 0, 4) == 0) {
				result = TrueTypeFont.load(new FontDataSource(bb));
				result.sfnt = true;

			// Collection
			} else if (compareBytes(header, 0, MAGIC_TTCF, 0, 4) == 0) {
				result = TrueTypeFont.loadFromCollection(new FontDataSource(bb), fontName);
	
			// Check for PFB
			} else if (compareBytes(MAGIC_PFB, 0, header, 0, MAGIC_PFB.length) == 0
							&& (compareBytes( MAGIC_PS_ADOBE_FONT, 0, header, 6, MAGIC_PS_ADOBE_FONT.length) == 0 || compareBytes(
											MAGIC_FONTTYPE1, 0, header, 6, MAGIC_FONTTYPE1.length) == 0)) {
				result = new Type1Font(new FontDataSource(bb));
	
			// Check for PFA
			} else if (compareBytes(MAGIC_PS_ADOBE_FONT, 0, header, 0, MAGIC_PS_ADOBE_FONT.length) == 0
							|| compareBytes(MAGIC_FONTTYPE1, 0, header, 0, MAGIC_FONTTYPE1.length) == 0) {
				result = new Type1Font(new FontDataSource(bb));
	
			// Adobe resource
			} else if (compareBytes(MAGIC_PS_CID_RESOURCE, 0, header, 0, MAGIC_PS_CID_RESOURCE.length) == 0
							|| compareBytes(MAGIC_PS_CID_RESOURCE_30, 0, header, 0, MAGIC_PS_CID_RESOURCE_30.length) == 0) {
				result = new Type1Font(new FontDataSource(bb));

			// Check for CFF
			} else if (compareBytes(MAGIC_CONTROL_1, 0, header, 0, MAGIC_CONTROL_1.length) == 0) {
				result = new CffFont(new FontDataSource(bb));
			} else {
				throw new FontException("Unrecognized font type.");
			}
			
			return result;
		} catch (RuntimeException e) {
			throw new FontException("Runtime Exception encountered", e);
		}
	}

	protected FontProgram() {
	}

	{
		lineWidth = -1;
	}

	/**
	 * Map a glyph name to a code point.
	 * 
	 * @param name
	 *          The name of the glyph
	 * @return code point for the glyph name
	 */
	protected int mapName(String name) {
		int u = -1;
		if (name.length() == 7 && name.startsWith("uni")) { //$NON-NLS-1$
			try {
				u = Integer.parseInt(name.substring(3), 16);

				unicodeMap.put(name, u);

				return u;
			} catch (NumberFormatException e) {
			}
		}

		// At the maximum end of the private use area return unassigned code point
		if (nextCustomCode >= PRIVATE_USE_END) {
			return 0xfffd;
		}

		// Map the name to the next available code point in the private use area
		unicodeMap.put(name, nextCustomCode);
		return nextCustomCode++;
	}

	/**
	 * The code point for a glyph name of this font: the one already assigned to the name, else a
	 * new one from mapName. Gives -1 when the font has no glyph of that name.
	 */
	public int getGlyphCode(String name) throws IOException {
		Integer code = unicodeMap.get(name);
		if (code != null) {
			return code;
		}
		if (getGlyphIndex(name) < 0) {
			return -1;
		}
		return mapName(name);
	}

	/**
	 * Get the metrics for the glyphs in the font.
	 * 
	 * @return the metrics data
	 * @throws PDFException
	 */
	public abstract CharEncoding getMetrics() throws PDFException;

	/**
	 * Get the glyph index referenced by a glyph name.
	 * 
	 * @param name
	 * @return the index for the given glyph name
	 * @throws IOException
	 */
	public abstract int getGlyphIndex(String name) throws IOException;

	/**
	 * @return the size of the encoding map
	 */
	public int getEncodingSize() {
		try {
			CharEncoding enc = getMetrics();
			return enc == null || enc.getCharTable() == null ? 0 : enc.getCharTable().length;
		} catch (PDFException e) {
			return 0;
		}
	}

	/**
	 * Whether glyph names of the font were given code points (see mapName); fonts with a Unicode
	 * cmap say so themselves.
	 */
	public boolean hasUnicodeMap() {
		return !unicodeMap.isEmpty();
	}

	/**
	 * Map a character code to an index for getGlyph.
	 * 
	 * @param index
	 * @param symbolic
	 *          Simple fonts or font descriptors with symbolic property.
	 * @param cid2gid
	 * @return The mapped character index.
	 * @throws IOException 
	 */
	public abstract int mapCharCode(int index, boolean symbolic, boolean cid2gid) throws IOException;

	/**
	 * Load a glyph.
	 * 
	 * @param code
	 * @param symbolic
	 * @return
	 * @throws IOException
	 */
	protected abstract GlyphPath loadGlyph(int code, boolean symbolic) throws IOException;

	/**
	 * Load the glyph for a character code.
	 * 
	 * @param index
	 * @param symbolic
	 * @param cid2gid
	 * @return glyph path
	 * @throws Exception 
	 */
	public synchronized GlyphPath getGlyph(int index, boolean symbolic, boolean cid2gid) throws Exception {
		int code = mapCharCode(index, symbolic, cid2gid);

		if (code == 0 && isNotdefCode(index, symbolic) == false) {
			return getNotdefGlyph();
		}

		GlyphPath glyph = glyphMapCache.get(code);
		if (glyph == null) {
			glyph = loadGlyph(code, symbolic);
			glyphMapCache.put(code, glyph);
		}

		return glyph;
	}
	
	private GlyphPath getNotdefGlyph() throws Exception {
		if (notdefGlyph == null) {
			// Copy the notdef glyph since it is being cached
			GlyphPath glyph = loadGlyph(0, false);
			notdefGlyph = new GlyphPath(glyph.getPath(), glyph.getWidth(), false);
		}
		
		return notdefGlyph;
		
	}

	/**
	 * Check whether a character code is the notdef code.
	 * 
	 * @param index
	 * @param symbolic
	 * @return
	 */
	private boolean isNotdefCode(int index, boolean symbolic) {
		if (symbolic) {
			if (index == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			if (index == 0xfffd) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Check if the glyph for the specified code is available and not hidden.
	 * 
	 * @param code
	 * @return <tt>true</tt> if the glyph exists and is not hidden, <tt>false</tt> otherwise
	 */
	public synchronized boolean hasGlyph(int code, boolean symbolic, boolean cid2gid) throws IOException {
		try {
			GlyphPath g = getGlyph(code, symbolic, cid2gid);
			return g != null && g.isHidden() == false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @param glyphIndex
	 * @param offset
	 * @param lastOffset
	 * @return the decoder for the glyph, or <tt>null</tt> if the glyph has no data
	 */
	protected CharStringDecoder createGlyphOutline(int glyphIndex, int offset, int lastOffset) {
		if ((glyphIndex < numGlyphs) && (glyphIndex >= 0) && (glyphLocations[glyphIndex].start > 0)) {
			return new CharStringDecoder(glyphLocations[glyphIndex].data, glyphLocations[glyphIndex].start - lastOffset, glyphLocations[glyphIndex].offset + lastOffset, fontType, offset,
							glyphCache, this);
		}

		return null;
	}

	public boolean isSfnt() {
		return sfnt;
	}

	/**
	 * Is the format version 2?
	 */
	public boolean isFormat2() {
		return formatVersion == 2;
	}

	public int getNumGlyphs() {
		return numGlyphs;
	}

	public int getLastGlyphIndex() {
		return numGlyphs - 1;
	}
	
	public Rectangle getFontBBox() {
		return fontBBox;
	}

	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	/**
	 * Get the font name.
	 * 
	 * @return the font name
	 */
	public String getFontName() {
		return fontName;
	}
	
	/**
	 * Get the PostScript name of the font.
	 * 
	 * @return the PostScript name
	 */
	public String getPostScriptName() {
		return postScriptName;
	}
	
	/**
	 * Get the full name of the font.
	 * 
	 * @return the full name
	 */
	public String getFullName() {
		return fullName;
	}

	public void setParent(FontProgram font, char[] charNames) {
		this.parentFont = font;
		this.charNames = charNames;
	}

	/**
	 * Set the line width used for fallback glyphs.
	 * 
	 * @param lineWidth
	 *          The stroke width used for fallback glyphs.
	 */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getFlags() {
		return flags;
	}

	public AffineTransform getFontMatrix() {
		return fontMatrix;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	/**
	 * Draw the square outline used for the notdef glyph.
	 * 
	 * @param path
	 *          The glyph path to draw into.
	 */
	protected void drawNotdefGlyph(GeneralPath path) {
		path.moveTo(250, 250);
		path.lineTo(750, 250);
		path.lineTo(750, 750);
		path.lineTo(250, 750);
		path.closePath();

		path.moveTo((short) (250 + lineWidth), (short) (250 + lineWidth));
		path.lineTo((short) (750 - lineWidth), (short) (250 + lineWidth));
		path.lineTo((short) (750 - lineWidth), (short) (750 - lineWidth));
		path.lineTo((short) (250 + lineWidth), (short) (750 - lineWidth));
		path.closePath();
		
		glyphWidth = 750;
	}

	public int getGlyphWidth() {
		return glyphWidth;
	}

	static protected int compareBytes(byte[] a, int offa, byte[] b, int offb, int len) {
		for (int i = 0; i < len; ++i) {
			if (a[offa + i] != b[offb + i]) {
				return a[offa + i] - b[offb + i];
			}
		}
		return 0;
	}

	/**
	 * Decode UInt16 from a byte array at specified offset
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int readUInt16(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 8) + (data[offset + 1] & 0xff);
	}

	/**
	 * Decode UInt32 from a byte array at specified offset
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static long readUInt32(byte[] data, int offset) {
		return ((long) FontProgram.readUInt16(data, offset) << 16 & 0xffff0000) + (FontProgram.readUInt16(data, offset + 2) & 0xffff);
	}

	/**
	 * Decode Int16 from a byte array at specified offset
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static short readInt16(byte[] data, int offset) {
		return (short) readUInt16(data, offset);
	}

	public Set<Integer> getCodepoints() {
		return null;
	}
	
	/**
	 * Get a set of the glyph names in the font.
	 * @return The name set
	 */
	public abstract Set<String> getGlyphNames();

	/**
	 * @return false Default implementation returns false.
	 */
	public boolean isCidKeyed() {
		return false;
	}

	/**
	 * The glyph names of the font; the same as getGlyphNames.
	 */
	public Set<String> getCharSet() {
		return getGlyphNames();
	}

	/**
	 * The same as mapCharCode.
	 */
	public int glyphForCode(int code, boolean symbolic, boolean cid2gid) throws IOException {
		return mapCharCode(code, symbolic, cid2gid);
	}

	/**
	 * The glyph metrics and encoding; the same as getMetrics.
	 */
	public CharEncoding getEncoding() throws PDFException {
		return getMetrics();
	}

	public int getGlyphCount() {
		return numGlyphs;
	}

	/**
	 * Whether the program came from a PDF file rather than from a font installed on the system.
	 */
	public boolean isEmbedded() {
		return fontFile != null;
	}

	/**
	 * Whether the font was taken out of a font collection (TTC).
	 */
	public boolean isFromCollection() {
		return false;
	}

	/**
	 * Index of the font within its file; 0 for a file with one font.
	 */
	public int getFaceIndex() {
		return 0;
	}

	/**
	 * Ids of the glyphs that have an outline.
	 */
	public Set<Integer> getNonEmptyGlyphs() {
		Set<Integer> result = new java.util.TreeSet<Integer>();
		for (int i = 0; i < numGlyphs; i++) {
			if (glyphLocations == null || (i < glyphLocations.length && glyphLocations[i] != null && glyphLocations[i].start > 0)) {
				result.add(i);
			}
		}
		return result;
	}

	public String getFamilyName() {
		return familyName;
	}

	/** Number of character codes of the font's encoding; the same as getEncodingSize. */
	public int getCodeCount() {
		return getEncodingSize();
	}

	/** Whether the program was taken out of a font collection (TTC); the preflight checks ask this. */
	public boolean isCollectionFont() {
		return isFromCollection();
	}

	/** Whether the program is a TrueType (glyf) font. */
	public boolean isTrueType() {
		return this instanceof TrueTypeFont;
	}
}
