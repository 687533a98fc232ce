/*
 * Reads a PDF font descriptor dictionary once, in the constructor, into plain fields that the
 * getters return unchanged. Missing or out-of-range entries get fallbacks: the weight is guessed
 * from the font name, StemV falls back to 125, and the bounding box is rebuilt from the vertical
 * metrics. An entry of the wrong object type is handed to LicenseValidator.rethrowIfDev; if that
 * call does not throw, the field stays null, so Style, Panose and each font file may be absent.
 * The flag queries each test one bit of Flags against the masks declared here.
 */
package com.solvalio.font3;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.FontFamilyUtil;
import com.solvalio.pdf.io.InvalidPdfObjectException;
import com.solvalio.pdf.io.StringUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.util.LicenseValidator;

import java.awt.Rectangle;

public class FontDescriptor {
	protected String fontName;
	protected String fontFamily;
	/**
	 * The empty stretch and the weight of 400 only remain for subclasses that use the protected
	 * constructor, since the dictionary constructor assigns both.
	 */
	protected String fontStretch = "";
	protected int fontWeight = 400;
	protected int flags;
	private Rectangle bounds;
	protected int italicAngle;
	protected int ascent;
	protected int descent;
	protected int capHeight;
	protected int leading;
	protected int xHeight;
	protected double stemV;
	protected int stemH;
	protected int avgWidth;
	protected int maxWidth;
	/**
	 * Set to -1 when getInt falls back, the same marker that FontResources and FontBase use to
	 * mean there is no missing width.
	 */
	protected int missingWidth;
	protected byte[] panose = null;
	private PdfStream fontFile;
	private PdfStream fontFile2;
	private PdfStream fontFile3;

	/**
	 * Bit masks tested against flags: isSymbolic, isSerif and isItalic each test one of them, and
	 * prefersCMap follows the symbolic bit.
	 */
	public static final int FIXED_PITCH = 0x1;
	public static final int SERIF = 0x2;
	public static final int SYMBOLIC = 0x4;
	public static final int SCRIPT = 0x8;
	public static final int NONSYMBOLIC = 0x20;
	public static final int ITALIC = 0x40;
	public static final int FORCE_BOLD = 0x100;
	public static final int FLAG_512 = 0x200;
	public static final int FLAG_1024 = 0x400;

	/**
	 * Leaves every field at its declared default; bounds stays null until setBounds is called.
	 */
	protected FontDescriptor() {}

	public FontDescriptor(PdfDictionary dict) throws PDFException {
		fontName = StringUtil.getString(dict.getResolved("FontName"));

		PdfObject fontFamilyObj = dict.getResolved("FontFamily");
		if (fontFamilyObj != null)
			fontFamily = fontFamilyObj.getText();

		
		fontStretch = StringUtil.getString(dict.getResolved("FontStretch"));
		
		// An explicit FontWeight wins; otherwise FontFamilyUtil derives the weight from the font
		// name, and that value feeds isBold.
		if (dict.getResolved("FontWeight") != null)
			fontWeight = StringUtil.getInt(dict.getResolved("FontWeight"));
		else 
			fontWeight = FontFamilyUtil.getWeight(fontName);

		ascent = StringUtil.getInt(dict.getResolved("Ascent"));
		descent = StringUtil.getInt(dict.getResolved("Descent"));
		capHeight = StringUtil.getInt(dict.getResolved("CapHeight"));
		flags = StringUtil.getInt(dict.getResolved("Flags"));
		stemH = StringUtil.getInt(dict.getResolved("StemH"));
		leading = StringUtil.getInt(dict.getResolved("Leading"));
		italicAngle = StringUtil.getInt(dict.getResolved("ItalicAngle"));
		maxWidth = StringUtil.getInt(dict.getResolved("MaxWidth"));
		missingWidth = StringUtil.getInt(dict.getResolved("MissingWidth"), -1);
		avgWidth = StringUtil.getInt(dict.getResolved("AvgWidth"));
		xHeight = StringUtil.getInt(dict.getResolved("XHeight"));

		// 125 is used both when StemV is absent and when it falls outside 0 to 1000, so values
		// such as 1200 or -5 become 125.
		stemV = 125;
		if (dict.getResolved("StemV") != null) {
			stemV = StringUtil.getDouble(dict.getResolved("StemV"));
			if (stemV > 1000 || stemV < 0)
				stemV = 125;
		}

		PdfArray bbox = null;
		try {
			bbox = dict.getAs("FontBBox", PdfArray.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor's BBox entry is invalid", e));
		}
		// An absent or invalid FontBBox, or one with fewer than four numbers, gives a box at x 0
		// that spans avgWidth across and descent to ascent vertically: avgWidth 500, ascent 800
		// and descent -200 yield x 0, y -200, width 500, height 1000.
		if (bbox == null || bbox.size() < 4) {
			bounds = new Rectangle(0, descent, avgWidth, ascent - descent);
		} else {
			int x0 = StringUtil.getInt(bbox.getResolved(0));
			int y0 = StringUtil.getInt(bbox.getResolved(1));
			int x1 = StringUtil.getInt(bbox.getResolved(2));
			int y1 = StringUtil.getInt(bbox.getResolved(3));
			// The box is stored as a corner plus a size: [-10 -200 1000 900] gives x -10, y -200,
			// width 1010, height 1100.
			bounds = new Rectangle(x0, y0, x1 - x0, y1 - y0);
		}

		PdfDictionary styleDict = null;
		try {
			styleDict = dict.getAs("Style", PdfDictionary.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor has invalid Style entry", e));
		}
		// Panose is only read from inside a Style dictionary; without one, panose stays null.
		if (styleDict != null) {
			PdfString panose = null;
			try {
				panose = styleDict.getAs("Panose", PdfString.class);
			} catch (InvalidPdfObjectException e) {
				LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor has invalid Panose entry", e));
			}
			if (panose != null)
				this.panose = panose.getBytes();
		}

		// The three font file slots are read independently, so a bad entry in one leaves the
		// others to load unless rethrowIfDev throws.
		try {
			fontFile = dict.getAs("FontFile", PdfStream.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor has invalid font file entry", e));
		}
		try {
			fontFile2 = dict.getAs("FontFile2", PdfStream.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor has invalid font file 2 entry", e));
		}
		try {
			fontFile3 = dict.getAs("FontFile3", PdfStream.class);
		} catch (InvalidPdfObjectException e) {
			LicenseValidator.rethrowIfDev(new RuntimeException("FontDescriptor has invalid font file 3 entry", e));
		}
	}

	public String getFontName() {
		return fontName;
	}

	public String getFontFamily() {
		return fontFamily;
	}
	
	public String getFontStretch() {
		return fontStretch;
	}

	public int getFontWeight() {
		return fontWeight;
	}

	public boolean isBold() {
		// A weight of 700 or more counts as bold, so 600 does not.
		if (fontWeight >= 700)
			return true;
		return false;
	}

	public int getAscent() {
		return ascent;
	}

	public int getAvgWidth() {
		return avgWidth;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public int getCapHeight() {
		return capHeight;
	}

	public int getDescent() {
		return descent;
	}

	public int getFlags() {
		return flags;
	}

	public boolean isSymbolic() {
		if ((flags & SYMBOLIC) != 0)
			return true;
		return false;
	}

	public boolean isSerif() {
		if ((flags & SERIF) != 0)
			return true;
		return false;
	}

	public boolean isItalic() {
		if ((flags & ITALIC) != 0)
			return true;
		return false;
	}

	public int getItalicAngle() {
		return italicAngle;
	}

	public int getLeading() {
		return leading;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMissingWidth() {
		return missingWidth;
	}

	public int getStemH() {
		return stemH;
	}

	public double getStemV() {
		return stemV;
	}
	public int getXHeight() {
		return xHeight;
	}

	public byte[] getPanose() {
		return panose;
	}

	public PdfStream getFontFile() {
		return fontFile;
	}
	
	public PdfStream getFontFile2() {
		return fontFile2;
	}
	
	public PdfStream getFontFile3() {
		return fontFile3;
	}

	public boolean hasFontFile() {
		// True when at least one of FontFile, FontFile2 or FontFile3 was read as a stream.
		if (getFontFile() == null && getFontFile2() == null && getFontFile3() == null)
			return false;
		return true;
	}

	/**
	 * True when the Flags mark the font symbolic, so its codes are better read through the CMap
	 * that comes with the font than through the font program's own encoding.
	 */
	public boolean prefersCMap() {
		return isSymbolic();
	}

	/**
	 * Sets the font bounding box, for descriptors built from metrics rather than from a dictionary.
	 */
	protected void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

}
