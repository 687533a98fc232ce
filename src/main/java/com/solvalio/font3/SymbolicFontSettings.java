/*
 * Font whose spaced flag is the answer to hasEmbeddedProgram; the char count, cmap platform and
 * encoding ids and vertical flag are read straight from its engine.
 */
package com.solvalio.font3;

import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.font.embed.TextEncoding;

public class SymbolicFontSettings extends FontBase {

	private boolean spaced;

	public SymbolicFontSettings(String baseFont, TextEncoding encoding, PdfReference fontRef, FontResources resources, boolean spaced) {
		super(baseFont, encoding, fontRef, resources);
		this.spaced = spaced;
	}

	@Override
	public FontBase2 deriveFont(float newSize) {

		// The copy is rebuilt from firstChar, widths and fontIndex; its engine is set only after
		// construction, because derive needs the new font object, and the spaced and embedded
		// flags carry over.
		FontResources resources = new FontResources(firstChar, widths, fontIndex);
		TextEncoding enc = encoding.clone();
		SymbolicFontSettings f = new SymbolicFontSettings(getFontName(), enc, getFontDict(), resources, spaced);
		f.setEngine(engine.derive(f, enc, newSize));
		f.setEmbedded(isEmbedded());
		return f;
	}

	@Override
	public boolean hasEmbeddedProgram() {
		// Returns the spaced flag passed to the constructor, not anything read from the engine.
		return spaced;
	}

	public int getCharCount () {
		return engine.getCodeCount();
	}

	public int getCmapPlatformId () {
		return engine.getCmapPlatformId();
	}

	public int getCmapEncodingId () {
		return engine.getCmapEncodingId();
	}

	public boolean isVertical () {
		return engine.isVertical();
	}
}
