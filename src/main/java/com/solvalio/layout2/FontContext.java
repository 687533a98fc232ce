package com.solvalio.layout2;

import com.solvalio.font2.FontDescriptor;
import com.solvalio.font2.FontResolver;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.font2.OpenTypeFont;

import java.awt.Font;

/**
 * Holds the current font state used while laying out text.
 */
public class FontContext {
	/**
	 * Font lookups for characters the current font cannot show go through this resolver.
	 */
	private FontResolver resolver;

	// the AWT font for the current element
	private Font font = null;

	private FontDescriptor fontFile = null;

	private String fontName;

	private OpenTypeFont encoding = null;

	public FontContext(FontResolver resolver) {
		this.resolver = resolver;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setFontFile(FontDescriptor fontFile) {
		this.fontFile = fontFile;
	}

	public FontDescriptor getFontFile() {
		return fontFile;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontName() {
		return fontName;
	}

	public void setEncoding(OpenTypeFont encoding) {
		this.encoding = encoding;
	}

	public OpenTypeFont getEncoding() {
		return encoding;
	}

	public String getFontFamily() {
		// Throws if no font file has been set.
		return fontFile.key();
	}

	/**
	 * Resolves the given character through the font resolver.
	 */
	public FontContext resolveGlyph(char c) throws OfficeException {
		// The result may be another context whose font covers c.
		return resolver.substituteForMissingChars(this, c);
	}
}
