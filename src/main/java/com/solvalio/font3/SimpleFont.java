/*
 * Builds simple fonts and picks their encoding and rendering engine from the font info. One
 * constructor wraps a parsed font program in a FontInstance. The other wraps an AWT Font in a
 * VerticalFont, or in a BaseFont for horizontal text. deriveFont makes a scaled copy with a cloned
 * encoding and an engine derived from this one.
 */
package com.solvalio.font3;

import com.solvalio.font.desc.FontProgram;
import com.solvalio.font.embed.FontEncoding2;
import com.solvalio.font.embed.IdentityMapper;
import com.solvalio.font.embed.OffsetCharMap;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.Font;

public class SimpleFont extends CidFontBase {
	public SimpleFont(FontProgram program, FontInfo fi, float scale, boolean vertical) {
		super(fi.baseFont, null, null, fi.descriptorDict, fi.metrics);

		if (vertical){
			encoding = new FontEncoding2(fi, null, true, fi.charSet);
		} else {
			OffsetCharMap tmp = null;
			boolean translate = true;
			
			// With an embedded or alternate program, the encoding translates codes itself.
			// Otherwise it gets an OffsetCharMap and translation is turned off.
			if (fi.fontProgram != null || fi.altProgram != null) {
				translate = true;
			} else {
				tmp = new OffsetCharMap();
				translate = false;
			}

			encoding = new FontEncoding2(fi, tmp, translate, fi.charSet);
		}
		
		engine = new FontInstance(program, this, encoding, scale, fi.charSet);
	}

	
	
	public SimpleFont(Font font, FontInfo fi, float scale, boolean vertical) {
		super(fi.baseFont, null, null, fi.descriptorDict, fi.metrics);
		if (vertical) {
			encoding = new FontEncoding2(fi, null, true, fi.charSet);
			engine = new VerticalFont(this, font, scale, encoding, fi.charSet, fi.metrics.ascent, fi.metrics.descent);
		} else {
			// Only one side translates codes. With a program present the encoding does it.
			// Otherwise the BaseFont does it, and the encoding gets an IdentityMapper with
			// translation off.
			boolean translateCodes = false;
			
			if (fi.fontProgram != null || fi.altProgram != null) {
				encoding = new FontEncoding2(fi, null, true, fi.charSet);
			} else {
				translateCodes = true;
				encoding = new FontEncoding2(fi, new IdentityMapper(), false, fi.charSet);
			}

			engine = new BaseFont(this, font, scale, encoding, fi.charSet, translateCodes);
		}
		
	}

	private SimpleFont(String fontName, FontEncoding2 encoding, FontEngine engine, PdfReference fontDict,
					   FontDimensions dims, float scale){
		super(fontName, null, encoding, fontDict, dims);
		
		this.engine = engine.derive(this, encoding, scale); 
	}
	
	
	@Override
	public FontBase2 deriveFont(float scale) {
    	// we have duplicate this font since we are about to change it's size.
    	FontDimensions dims = new FontDimensions();
    	dims.width = defaultWidth;
    	dims.ascent = ascent;
    	dims.descent = descent;
    	dims.index = fontIndex;
    	dims.fontData = fontData;
    	
    	// Cloning stops encoding changes on the derived font from reaching this font.
    	FontEncoding2 fn = (FontEncoding2) encoding.clone();
    	return new SimpleFont(getFontName(), fn, engine, getFontDict(), dims, scale); 
	}
}
