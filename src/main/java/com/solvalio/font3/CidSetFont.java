/*
 * Simple font that reports its glyph codes from the font program of its engine, but only when that
 * engine is a FontInstance.
 */
package com.solvalio.font3;

import java.util.Collections;
import java.util.Set;

import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.font.embed.FontEncoding2;
import com.solvalio.util.LicenseValidator;

public abstract class CidSetFont extends SimpleFont2 {
	
	public CidSetFont(String baseFont, FontEngine engine, FontEncoding2 encoding, PdfReference fontRef, FontDimensions metrics) {
		super(baseFont, engine, encoding, fontRef, metrics);
	}

	public Set<Integer> glyphCodes() {
		
		if (engine instanceof FontInstance) {
			return ((FontInstance)engine).getFontProgram().getCodepoints();
			
		} else {
			// For any other engine type the error goes to LicenseValidator.rethrowIfDev; if that
			// call returns, the method falls through to the empty set.
			LicenseValidator.rethrowIfDev(new RuntimeException("error, fontProgram is not the correct type"));
		}
		// Collections.emptySet() is immutable, so callers cannot add to it.
		return Collections.emptySet();
	}


	/** The codes of the glyphs of the font; the same as glyphCodes. */
	public Set<Integer> getCidSet() {
		return glyphCodes();
	}
}
