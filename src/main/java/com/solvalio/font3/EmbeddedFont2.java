/*
 * Builds a CID-set font backed either by a parsed font program or by an AWT font. Each constructor
 * creates a FontEncoding2 from the font info, plus an engine that renders through that encoding. A
 * font derived at another size reuses the engine through derive and gets a clone of the encoding.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.FontEncoding2;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Font;

public class EmbeddedFont2 extends CidSetFont {
	public EmbeddedFont2(FontProgram program, FontInfo info, float size, boolean vertical) {
		super (info.baseFont, null, null, info.descriptorDict, info.metrics);
		// Vertical writing selects the vertical form of the encoding; the engine is a FontInstance
		// either way.
		if (vertical)
			this.encoding = new FontEncoding2(info, null, true, info.charSet);
		else
			this.encoding = new FontEncoding2(info, null, false, info.charSet);
		
		
		this.engine = new FontInstance(program, this, encoding, size, info.charSet);
		// Of the constructors here, only this program-backed one marks the font as embedded.
		setEmbedded(true);
	}
	
	public EmbeddedFont2(Font awtFont, FontInfo info, float size, boolean vertical) {
		super (info.baseFont, null, null, info.descriptorDict, info.metrics);
		this.encoding = new FontEncoding2(info, null, true, info.charSet);
		// Vertical text uses a VerticalFont engine, which also takes the ascent and descent from
		// the metrics; horizontal text uses BaseFont.
		if (vertical) {
			engine = new VerticalFont(this, awtFont, size, encoding, info.charSet, info.metrics.ascent, info.metrics.descent);
		} else {
			engine = new BaseFont(this, awtFont, size, encoding, info.charSet);
		}
	}
	
	private EmbeddedFont2(String fontName, FontEncoding2 encoding, FontEngine engine, PdfReference fontDescriptor, FontDimensions metrics, float size) {
		super(fontName, null, encoding, fontDescriptor, metrics);
		this.engine = engine.derive(this, encoding, size);
	}

	@Override
	public FontBase2 deriveFont(float size) {
		// Rebuilds a metrics object from this font's fields, so the derived font starts with the
		// same default width, ascent, descent, index and font data.
		FontDimensions dims = new FontDimensions();
		dims.width = this.defaultWidth;
		dims.ascent = this.ascent;
		dims.descent = this.descent;
		dims.index = this.fontIndex;
		dims.fontData = this.fontData;
		
		return new EmbeddedFont2(getFontName(), (FontEncoding2) encoding.clone(), this.engine, getFontDict(), dims, size);
	}
}
