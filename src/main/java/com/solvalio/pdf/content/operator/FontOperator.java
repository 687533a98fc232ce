/*
 * Holds a font and its resource name for the PDF Tf operator. execute makes the font current for
 * text, and writeTo writes the name and font. apply stores the font in a graphics state's image
 * parameters and records this operator as that state's clipState.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.font3.FontBase2;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.ContentStreamWriter;

public class FontOperator implements NegatableOperator {
	protected FontBase2 font;
	private String fontName;

	public FontOperator(FontBase2 f, String fn) {
		this.font = f;
		this.fontName = fn;
	}

	@Override
	public void execute(ContentProcessor cp) {
		cp.getState().textParams.font = font;
	}

	@Override
	public void writeTo(ContentStreamWriter cw) {
		cw.setFont(font, fontName);
	}
	
	@Override
	public void apply(GraphicsState gs) {
		gs.clipState = this;
		gs.imageParams.font = font;
	}
	
	public FontBase2 getFont() {
		return font;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fn) {
		this.fontName = fn;
	}

	public void setFont(FontBase2 f) {
		this.font = f;
	}

	@Override
	public FontOperator copy() {
		return new FontOperator(font, fontName);
	}
	
	@Override
	public String getOperatorName() {
		return "Tf";
	}

	@Override
	public void negate() {
		// The font is replaced by one derived at the negated size, so a size of 12 becomes -12 and
		// a second call derives 12 again.
		font = font.deriveFont( -font.getSize());
	}
}
