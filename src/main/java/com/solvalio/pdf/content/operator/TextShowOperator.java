/*
 * Models the PDF Tj operator for a single character array. Writing, layout, encoding checks and
 * bounds all work from chars. The stroke for outlined text is rebuilt from the current transform
 * on every paint.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.font.embed.EncodedText;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.layout.GlyphRun;
import com.solvalio.pdf.layout.TextLine;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfString;

import java.awt.BasicStroke;
import java.awt.font.FontRenderContext;

public class TextShowOperator extends AbstractTextOperator {
	protected char[] chars;

	public TextShowOperator(char []charArray, LayerVisibilityChange[] resources) {
		super(resources);
		chars = charArray;
	}

	@Override
	protected BasicStroke createStroke(ContentProcessor cp) {
		// Unlike the base class, the stroke is recomputed on every call, so a change to the
		// transform or to the graphics stroke takes effect on the next paint.
		if (!cp.getState().textParams.isStroked())
			return null;

		stroke = scaleStroke(cp.getState().textParams.getCurrentTransform(), (BasicStroke) cp.graphics.getStroke(), cp.getState().textParams.font);
		return stroke;
	}
	
	@Override
	public void writeTo(ContentStreamWriter cw) {
		cw.showText(chars);
	}

	@Override
	public char[] getChars() {
		return chars;
	}
	
	@Override
	public void setChars(char[] charArray) {
		this.chars = charArray;
	}
	
	@Override
	public TextShowOperator copy() {
		// The copy shares the same chars array.
		return new TextShowOperator(chars, resources);
	}
	
	@Override
	public String getOperatorName() {
		return "Tj";
	}
	
	@Override
	public boolean hasNoText() {
		// Reports text even when chars is empty.
		return false;
	}

	@Override
	public boolean contains(FontBase2 predefinedFont) {
		// Encodability is checked on the bytes that PdfString.toBytes makes from the characters.
		return predefinedFont.isEncodable(PdfString.toBytes(new String(chars)));
	}

	@Override
	public EncodedText getPath(GraphicsParams ts) {
		byte [] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i ++) {
			// Each char is narrowed to a byte, keeping only its low eight bits.
			bytes[i] = (byte) chars[i];
		}
		
		return ts.font.decodeBytes(bytes);
	}

	@Override
	public GlyphSource createGlyphVector(GraphicsParams ts, FontRenderContext frc) {
		return ts.font.getGlyphLayout(ts, frc, chars);
	}
	
	@Override
	public TextLine getBounds(GraphicsParams gs) {
		GlyphRun gl = gs.font.layoutGlyphs(chars, gs);
		float fontSize = gs.font.getSize();
		double ascent = gs.font.getAscent() / fontSize;
		double descent = gs.font.getDescent() / fontSize;
		// The whole array forms one glyph run; spacing, ascent and descent are divided by the font
		// size.
		return new TextLine(gl, gs.charSpacing / fontSize, gs.wordSpacing / fontSize, ascent, descent);
	}
	
}
