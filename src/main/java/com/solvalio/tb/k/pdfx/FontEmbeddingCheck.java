/*
 * Reports text drawn with a font that is not embedded. The report gives the font name, its
 * effective size in points, and the glyph run's bounds after the form and current transforms.
 */
package com.solvalio.tb.k.pdfx;

import com.solvalio.font3.FontBase2;
import com.solvalio.font3.GlyphSource;
import com.solvalio.pdf.content.operator.AbstractTextOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.tb.pdfua.FormTransforms;
import com.solvalio.tb.parser.ErrorHandler;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

public class FontEmbeddingCheck extends PdfxCheckBase {
	private final static String fontTitle = "Font not embedded"; //$NON-NLS-1$
	private static final DecimalFormat distanceFormat = new DecimalFormat("0.00"); //$NON-NLS-1$

	@Override
	public String getDescription() {
		return "PDF/X requires that all fonts be embedded in a document."; //$NON-NLS-1$
	}

	@Override
	public void checkPage(AbstractTextOperator textOperator, GraphicsState state, ErrorHandler errors, int pageIndex) {
		FontBase2 font = state.imageParams.font;
		// Bounds are only computed when a report will follow, which keeps embedded text cheap.
		if (!font.isEmbedded()) {
			GlyphSource source = textOperator.getMetrics(state.imageParams);
			AffineTransform formTransform = FormTransforms.buildTransform(state);

			AffineTransform transform = new AffineTransform(state.transform);
			transform.concatenate(formTransform);

			Shape shape = source.getBounds();
			shape = transform.createTransformedShape(shape);

			reportUnembedded(state, font, errors, pageIndex, shape.getBounds2D());
		}
	}

	private void reportUnembedded(GraphicsState state, FontBase2 font, ErrorHandler errors, int pageIndex, Rectangle2D bounds) {
		// deltaTransform ignores translation, so this is the length of the font size vector scaled
		// by the text matrix. A size of 12 with a text matrix scaling x by 2 gives 24.00 pt, and a
		// pure rotation leaves it at 12.00.
		double trueSize = state.imageParams.getTextMatrix().deltaTransform(new Point2D.Double(font.getSize(), 0), null).distance(0,0);

		errors.addMessageAt(fontTitle, "Font is not embedded: " + font.getFontName() + " " + distanceFormat.format(trueSize) + " pt", pageIndex, bounds); //$NON-NLS-2$
	}
}
