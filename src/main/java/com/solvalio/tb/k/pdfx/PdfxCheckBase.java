package com.solvalio.tb.k.pdfx;

import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.rb.shading.Shading;
import com.solvalio.pdf.font3.PageResourceManager;
import com.solvalio.pdf.font3.PageResources;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Every hook is a no-op, so a check overrides only the content kinds it cares about.
 */
public abstract class PdfxCheckBase implements PdfxCheck {

	@Override
	public void checkPage(AbstractTextOperator textOperator, GraphicsState state, ErrorHandler errors, int pageIndex) {}

	@Override
	public void checkFilledShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {}

	@Override
	public void checkStrokedShape(Shape shape, GraphicsState state, ErrorHandler errors, int pageIndex) {}

	@Override
	public void checkImage(PdfStream image, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {}

	@Override
	public void checkForm(PdfStream formStream, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {}

	@Override
	public void checkStream(PdfStream content, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {}

	@Override
	public void checkShading(Shading shading, GraphicsState state, ErrorHandler errors, int pageIndex, PageResources pageResources, PageResourceManager resourceManager) throws PDFException {}

	/**
	 * Utility function to compute the glyph shape. This is useful for checks on fonts. The glyph bounds are returned as a
	 * rectangle after transforming based on the form xobject transforms and in the graphics state.
	 * 
	 * @param state
	 *            - current graphics state
	 * @param glyphs
	 *            - glyphs to compute bounds
	 * @return The bounding rectangle for the shape after form transform and graphics state.
	 */
	protected static Rectangle2D glyphBounds(GraphicsState state, char[] glyphs) {
		// Lays out only the given glyphs in the current font.
		GlyphSource source = state.imageParams.font.getGlyphLayout(state.imageParams, null, glyphs);
		AffineTransform formTransform = FormTransforms.buildTransform(state);

		// Copied because concatenate changes its receiver and state.transform must stay untouched
		// for other checks. The result maps glyph space through the form transform first, then the
		// graphics state transform.
		AffineTransform transform = new AffineTransform(state.transform);
		transform.concatenate(formTransform);

		Shape shape = source.getBounds();
		shape = transform.createTransformedShape(shape);

		// Axis-aligned box of the transformed shape, so a rotated glyph run yields a larger box.
		return shape.getBounds2D();
	}
}
