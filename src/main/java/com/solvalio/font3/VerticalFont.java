/*
 * Draws and measures text through a Java 2D font in horizontal or vertical writing mode.
 * drawGlyphs first turns the chars into PDF string bytes. layoutCodeBytes decodes those bytes
 * through charMapper into glyph chars and text chars, builds a GlyphVector, and sizes it with
 * layoutWidth. The run is then filled, stroked or clipped according to the graphics params, with
 * the stroke and the whole transform put back afterwards. In vertical mode the origin is first
 * shifted by the writingMode and offset fields, and setGlyphX places advances along y. derive
 * passes the same Font, writingMode and offset to the new engine.
 */
package com.solvalio.font3;

import com.solvalio.font.embed.EncodedText;
import com.solvalio.font.embed.TextEncoding;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.objects.PdfString;

import java.awt.Font;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class VerticalFont extends BaseFont {

	/**
	 * Wraps a single GlyphVector as a run for use in advancing the starting
	 * position in the text object.
	 */
	protected static class CodeRun {
		public GlyphVector glyphs;
		public double advance;

		/**
		 * maxX is the width layoutWidth returns for the vector.
		 */
		public CodeRun(GlyphVector vector, double maxX) {
			glyphs = vector;
			advance = maxX;
		}
	}

	private int writingMode;
	private int offset;

	public VerticalFont(FontBase2 fontBase, Font font, float size,
			TextEncoding encoding, FontDescriptor fd, int writingMode,
			int offset) {
		super(fontBase, font, size, encoding, fd);

		this.writingMode = writingMode;
		this.offset = offset;
	}

	@Override
	protected void setGlyphX(double x, Point2D pt) {
		// Horizontal mode sets x and keeps y; vertical mode puts the advance on y and pins x to 0.
		if (getWritingMode() == 0) {
			pt.setLocation(x, pt.getY());
		} else {
			pt.setLocation(0, x);
		}
	}

	private CodeRun layoutCodeBytes(byte[] codes, GraphicsParams gp) {

		EncodedText et = charMapper.fromBytes(codes);

		// Glyph chars build the vector, and the decoded text chars go to layoutWidth.
		char[] glyphChars = et.getSafeChars(false);
		char[] textChars = et.getDecoded(false);

		GlyphVector glyphs = font.createGlyphVector(renderContext, glyphChars);

		double maxX = layoutWidth(glyphs, textChars, gp);

		return new CodeRun(glyphs, maxX);
	}

	@Override
	public double drawGlyphs(char[] text, ContentProcessor gs, Stroke stroke,
			AffineTransform textMatrix) {

		// Saved so the translate and scale below are undone before returning.
		AffineTransform pathTransform = gs.graphics.getTransform();

		if (getWritingMode() == 1) {
			// With writingMode 1000, offset 880 and size 12, the origin moves by (-6, 10.56).
			gs.graphics.translate(-writingMode * getSize() / 2000F, offset
					* getSize() / 1000F);
		}

		gs.graphics.setFont(font);
		
		// Flips y, since the glyph vector is built in Java 2D orientation with y pointing down.
		gs.graphics.scale(1.0D, -1.0D);

		// Convert text to bytes
		String t = new String(text);
		byte[] codes = PdfString.toBytes(t);

		CodeRun run = layoutCodeBytes(codes, gs.state().params);

		if (gs.state().params.isFill()) {
			gs.fillGlyphs(run.glyphs, 0f, 0f);
		}

		if (gs.state().params.isStroked()) {

			// Set stroke and convert glyphs to shape.
			Stroke prev = gs.graphics.getStroke();

			gs.graphics.setStroke(stroke);

			gs.strokeShape(run.glyphs.getOutline());

			// Puts back the caller's stroke so later drawing is not affected.
			gs.graphics.setStroke(prev);
		}

		if (gs.state().params.isClip()) {
			// Clip mode passes the outline to fillShape with ContentProcessor.IDENTITY.
			gs.fillShape(run.glyphs.getOutline(), ContentProcessor.IDENTITY);
		}

		// Advance
		
		if (getWritingMode() == 0) {
			gs.graphics.translate(run.advance, 0);
		} else {
			gs.graphics.translate(0, run.advance);
		}

		// Restore the original transform
		gs.graphics.setTransform(pathTransform);

		// The advance is in glyph vector units before horizontal scaling, unlike measureWidth.
		return run.advance;
	}

	public double measureWidth(byte[] text, GraphicsParams p) {

		CodeRun gr = layoutCodeBytes(text, p);
		// Scales the advance: 10 with horizontalScale 0.5 gives 5.
		return gr.advance * p.horizontalScale;
	}

	@Override
	public FontEngine derive(FontBase2 parent, TextEncoding encoding, float size) {
		// The inherited encoding field fills the FontDescriptor parameter, and the new
		// TextEncoding fills the encoding parameter.
		return new VerticalFont(parent, font, size, encoding, this.encoding,
				writingMode, offset);
	}
}
