/*
 * Base for text-showing operators: subclasses supply the glyph layout, and this class draws it,
 * advances the text position and turns the text into a plain offset. execute checks
 * optional-content visibility first. paintText then pushes the text render transform, lays out the
 * glyphs, hands them to the glyph source with an optional stroke, advances the text state by the
 * glyph offsets and pops the transform. setState and getWidths reach the same layout with no
 * render context, so they move the position without painting. The stroke is cached per operator
 * until clear resets it.
 */
package com.solvalio.pdf.content.operator;

import com.solvalio.rb.document.LayerVisibilityChange;
import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.content.ContentProcessor;
import com.solvalio.pdf.content.GraphicsParams;
import com.solvalio.pdf.content.ShapePainter;
import com.solvalio.pdf.io.DisplayColors;
import com.solvalio.pdf.layout.TextLine;
import com.solvalio.pdf.objects.ContentStreamWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTextOperator implements TextContent, VisibilityCheck {
	/**
	 * Stroke scaled for the current text transform. createStroke builds it on first use, and clear
	 * sets it back to null.
	 */
	protected BasicStroke stroke;
	/**
	 * Optional-content entries checked by isVisible. A null array means the text is always shown,
	 * and null entries in the array are ignored.
	 */
	protected LayerVisibilityChange[] resources;
	/**
	 * Unit vectors that scaleStroke passes through the matrix to measure its scale along each
	 * axis.
	 */
	private static final Point2D.Float unitX = new Point2D.Float(1, 0);
	private static final Point2D.Float unitY = new Point2D.Float(0, 1);

	public AbstractTextOperator( LayerVisibilityChange[] ocResources){
		this.resources = ocResources;
	}
	
	public abstract boolean hasNoText();

	@Override
	public void execute(ContentProcessor cp) {
		// Invisible text is skipped entirely, so the text position is not advanced either.
		if (!isVisible(cp.isPainting()))
			return;
		
		paintText(cp);
	}

	protected void paintText(ContentProcessor cp) {
		GraphicsParams ts = cp.getState().textParams;
		// Without a font nothing is drawn and the text position stays where it was.
		if (ts.font == null)
			return;

		AffineTransform af = ts.getRenderTransform();
		// The render transform stays pushed until popTransform at the end, so every step in
		// between works in text space.
		cp.pushTransform(af);

		GlyphSource gs = getGlyphVector(ts, cp.graphics.getFontRenderContext());
		// The swap also requires isRenderingEnabled. The display text color goes into both the
		// fill and the stroke painter, so stroked outlines change as well.
		if (isRenderingEnabled(cp) && (DisplayColors.isForceColors() && cp.getFillPainter().getColor().getRGB() == Color.black.getRGB())) { // with forced colors, only black text takes the display text color
			ShapePainter fillPainter = cp.getFillPainter();
			ShapePainter strokePainter = cp.getStrokePainter();
			
			cp.getState().setFillPainter(DisplayColors.getTextColor());
			cp.getState().setStrokePainter(DisplayColors.getTextColor());
			
			gs.measureWidth(cp,  createStroke(cp), af);
			
			// The saved painters are put back so that later operators keep the content's own
			// colors.
			cp.getState().setFillPainter(fillPainter);
			cp.getState().setStrokePainter(strokePainter);
		} else { // apply current color.
			gs.measureWidth(cp,  createStroke(cp), af);
		}
		
		// Advancing after drawing moves the text position past these glyphs, ready for the next
		// text operator.
		ts.advance(gs.getOffsets());
		
		cp.popTransform();
	}

	protected BasicStroke createStroke(ContentProcessor cp) {
		if (!cp.getState().textParams.isStroked())
			return null;
		// The first stroked paint fixes the width. A later change to the transform or to the
		// graphics stroke has no effect until clear is called.
		if (stroke == null) {
			stroke = scaleStroke(cp.getState().textParams.getCurrentTransform(), (BasicStroke) cp.graphics.getStroke(), cp.getState().textParams.font);
		}
		return stroke;
	}

	/*
	 * Scale the stroke according to the current transform matrix
	 * Font transforms are affected by the current transform matrix,
	 * so we need to walk back the current transform matrix before 
	 * drawing the glyphs
	 */
	public static BasicStroke scaleStroke(AffineTransform ctm, BasicStroke s,
			FontBase2 font) {
		float scaleFactor1 = (float)ctm.deltaTransform(unitX, null).distance(0, 0);
		float scaleFactor2 = (float)ctm.deltaTransform(unitY, null).distance(0, 0);
		float scaleFactor = (scaleFactor1 + scaleFactor2) / 2;
		// Example: factors 2 and 4 average to 3, so newWidth is 1/3 and a line width of 1.5
		// becomes 0.5. Caps, join, miter limit and dash are copied unchanged. If both factors are
		// zero, float division makes the width infinite.
		float newWidth = 1 / scaleFactor;

		return new BasicStroke(s.getLineWidth() * newWidth, s.getEndCap(), s.getLineJoin(), s.getMiterLimit(), s.getDashArray(), s.getDashPhase());

	}

	@Override
	public void setState(GraphicsParams ts) {
		// Moves the text position by the glyph offsets alone, with no drawing.
		ts.advance(getWidths(ts));
	}

	@Override
	public double[] getWidths(GraphicsParams ts) {
		return getMetrics(ts).getOffsets();
	}

	@Override
	public void clear() {
		stroke = null;
	}

	@Override
	public GlyphSource getMetrics(GraphicsParams ts) {
		// A null render context gives a layout used only for measuring.
		return createGlyphVector(ts, null);
	}
	
	public GlyphSource getGlyphVector(GraphicsParams ts, FontRenderContext frc) {
		return createGlyphVector(ts, frc);
	}

	@Override
	public abstract void writeTo(ContentStreamWriter cw);

	@Override
	public abstract AbstractTextOperator copy();

	@Override
	public abstract String getOperatorName();

	@Override
	public abstract boolean contains(FontBase2 predefinedFont);

	protected abstract GlyphSource createGlyphVector(GraphicsParams ts,	FontRenderContext frc);

	@Override
	public List<ContentOperator> getOperators(GraphicsParams ts) {
		// Returns one TJ operator that stands in for this text as an equal move of the text
		// position.
		List<ContentOperator> ops = new ArrayList<ContentOperator>();
		addOffsetItems(ops, ts);
		return ops;
	}

	public void addItems(List<ContentOperator> ops) {
		// nothing to do;
	}

	protected void addOffsetItems(List<ContentOperator> ops, GraphicsParams ts) {
		// compute the text width
		PdfArray a = new PdfArray();		
		double []widths = getWidths(ts);
		// Only the first offset is used. It is divided back out of horizontal scaling, then
		// converted to thousandths of the font size and negated, because a negative TJ number
		// moves the position forward. Example: width 12, horizontalScale 1 and size 10 give -1200.
		widths[0] /= ts.horizontalScale;
		a.add(new PdfNumber(-widths[0] * 1000 / ts.font.getSize()));
		ops.add(new TextArrayOperator(a, null));
	}

	protected List<? extends ContentOperator> getSubItems() {
		return null;
	}

	public abstract TextLine getBounds(GraphicsParams ts) throws PDFException;

	@Override
	public boolean isVisible(boolean visible) {
		// When painting, every non-null entry must be viewable; otherwise every non-null entry
		// must be visible. One failing entry hides the text.
		if (resources != null) {
			
			if (visible) {
				for (LayerVisibilityChange rs: resources) {
					if (rs != null && !rs.isViewable()) {
						return false;
					}
				}

				return true;
			} else {
				for (LayerVisibilityChange rs: resources) {
					if (rs != null && !rs.isVisible()) {
						return false;
					}
				}

				return true;
				
			}
		}
		
		return true;
	}
}
