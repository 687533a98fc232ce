/*
 * Embedded font: the public constructor builds an encoding from the font info and a FontInstance
 * engine at the given size, while deriveFont creates a copy at a new size from this font's
 * metrics, a clone of its encoding and an engine derived from the current one.
 */
package com.solvalio.font3;

import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.font.embed.FontEncoding2;
import com.solvalio.font.desc.FontProgram;

public class EmbeddedFont3 extends CidSetFont {

	public EmbeddedFont3(FontProgram program, FontInfo info, float size) {

		// Engine and encoding go up as null because the FontInstance needs this font object, which
		// exists only once super returns; both fields are set below.
		super(info.baseFont, null, null, info.descriptorDict, info.metrics);


		FontEncoding2 encoding = new FontEncoding2(info, null, false, info.charSet);
		assert(encoding != null);
				
		FontInstance engine = new FontInstance(program, this, encoding, size, info.charSet);

		this.encoding = (encoding);

		this.engine = engine;
		
		this.setEmbedded(true);
	}
	
	
	@Override
	public FontBase2 deriveFont (float newSize) {
		
		// The metrics for the copy are rebuilt from this font's own fields rather than taken from
		// the engine.
		FontDimensions metrics = new FontDimensions();
		
		metrics.width = defaultWidth;
		metrics.ascent = ascent;
		metrics.descent = descent;
		metrics.fontData = fontData;
		metrics.index = fontIndex;
		
		return new EmbeddedFont3(getFontName(), (FontEncoding2)encoding.clone(), engine, getFontDict(), metrics, newSize);
	}

	private EmbeddedFont3(String baseFont, FontEncoding2 encoding, FontEngine engine, PdfReference fontRef, FontDimensions metrics, float newSize) {
		super(baseFont, null, encoding, fontRef, metrics);
		
		// The engine is derived against this new font and its cloned encoding, so the copy does
		// not use the original's encoding object.
		this.engine = engine.derive(this, encoding, newSize);

		this.setEmbedded(true);
	}
}
