package com.solvalio.pdf.font3;

import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A Font tied to a PDF font resource. Equality uses the resource key, transform and size, and
 * metrics come from the resource, not from AWT.
 */
public class PdfFont extends Font {

	private PdfFontResource fontEntry;
	
	/**
	 * Factory method used to create a PdfFont instance. You need to use the factory method
	 * instead of the class constructor to ensure that the size of the font is set correctly.
	 */
	public static PdfFont create(PdfFontResource fontEntry, float size) throws PDFException {
		// The base font is created at size 1 and then derived, because the Font constructor takes
		// an int size and would truncate a fractional size.
		return new PdfFont(new Font(fontEntry.getFamilyName(), fontEntry.getDescriptorFlags(), 1).deriveFont(size), fontEntry);
	}
	
	/**
	 * Factory method used to create a PdfFont instance. You need to use the factory method
	 * instead of the class constructor to ensure that the size of the font is set correctly.
	 */
	public static PdfFont create(PdfFontResource fontEntry, float size, AffineTransform transform) throws PDFException {
		return new PdfFont(new Font(fontEntry.getFamilyName(), fontEntry.getDescriptorFlags(), 1).deriveFont(size).deriveFont(transform), fontEntry);
	}	

	/**
	 * Wraps an existing font, applying the style of the font entry.
	 */
	public static Font create(PdfFontResource fontEntry, Font font) throws PDFException {
		return new PdfFont(font.deriveFont(fontEntry.getDescriptorFlags()), fontEntry);
	}

	public PdfFont(Font wrappedFont, PdfFontResource fontEntry) {
		super(wrappedFont);
		this.fontEntry = fontEntry;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof PdfFont) {
			PdfFont otherFont = (PdfFont) obj;
			PdfFontResource myEntry = getFontEntry();
			PdfFontResource otherEntry = otherFont.getFontEntry();
			try {
				return myEntry.getFontName().equals(otherEntry.getFontName())
						&& getTransform().equals(otherFont.getTransform())
						&& getSize2D() == otherFont.getSize2D();
			} catch (PDFException e) {
				return false;
			}
		}
		return false;		
	}
	
	@Override
	public int hashCode() {
		try {
			return getFontEntry().getFontName().hashCode() * 31 + getTransform().hashCode();
		} catch (PDFException e) {
			return 0;
		}
	}
	
	public PdfFontResource getFontEntry() {
		return fontEntry;
	}
	
	/**
	 * Applies trans after any transform the font already has, so the two combine instead of trans
	 * replacing the old one. A null transform is rejected.
	 */
	public Font deriveConcatenatedFont(AffineTransform trans) {
		if (trans == null) {
			throw new IllegalArgumentException();
		}
		if (isTransformed()) {
			AffineTransform txAt = new AffineTransform(getTransform());
			txAt.concatenate(trans);
			trans = txAt;
		}
		
		Font invertedFont = super.deriveFont(trans);
		return new PdfFont(invertedFont, fontEntry);
	}
	
	public PdfFontMetrics getGlyphMetrics() {
		return new PdfFontMetrics(fontEntry, getSize2D(), getTransform(), this);
	}
	
	@Override
	public Rectangle2D getStringBounds(String s, FontRenderContext frc) {
		return getGlyphMetrics().getStringBounds(s, null);
	}


	/** Height of a line of this font (ascent, descent and leading), from its glyph metrics. */
	public double getLineHeight() {
		return getGlyphMetrics().getHeight();
	}

	public double getAscent() {
		return getGlyphMetrics().getAscent();
	}

	public double getDescent() {
		return getGlyphMetrics().getDescent();
	}
}
