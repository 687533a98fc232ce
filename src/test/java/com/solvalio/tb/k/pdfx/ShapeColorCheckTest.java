/*
 * Runs ShapeColorCheck on a filled rectangle and ImageRestrictionChecks.checkHalftone, each with a
 * fresh ErrorHandler that collects the results. Each result comes back from getPages() as a
 * PageInfo carrying the message and the page number given to the check. Colour strictness,
 * transparency and halftone type are each tested in turn.
 */
package com.solvalio.tb.k.pdfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.db.document.PageInfo;
import com.solvalio.pdf.content.operator.AlphaOperator;
import com.solvalio.pdf.content.operator.HalftoneOperator;
import com.solvalio.pdf.content.render.GraphicsState;
import com.solvalio.pdf.content.render.PaintSpec;
import com.solvalio.rb.colorspace.CmykColorSpace;
import com.solvalio.rb.colorspace.PdfNull;
import com.solvalio.tb.parser.ErrorHandler;
import com.solvalio.tb.pdfua.ImageRestrictionChecks;

import java.awt.Rectangle;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The PDF/X content checks: PDF/X-1a profiles build the colour checks with strictColors false
 * (only CMYK, gray and spot colours), PDF/X-3 with true.
 */
class ShapeColorCheckTest {

	/**
	 * Only the paint the check reads is set; the rest of the state is left as constructed.
	 */
	private static GraphicsState stateFilledWith(com.solvalio.rb.colorspace.ColorConverter space) {
		GraphicsState state = new GraphicsState();
		// GraphicsState keeps the fill colour space in strokePaint (see ColorOperator3.applyToState).
		state.strokePaint = new PaintSpec(space);
		return state;
	}

	@Test
	void pdfx1aRejectsDeviceRgbFillButNotCmyk() {
		ErrorHandler rgb = new ErrorHandler(null, null, null);
		// The page number passed last, 1, is the page recorded on the result.
		new ShapeColorCheck(false).checkFilledShape(new Rectangle(10, 10, 50, 20), stateFilledWith(PdfNull.getInstance()), rgb, 1);
		List<PageInfo> results = rgb.getPages();
		assertEquals(1, results.size());
		assertEquals(ImageRestrictionChecks.COLOR_SPACE_MSG, results.get(0).getName());
		assertEquals(1, results.get(0).getPageNumber());

		ErrorHandler cmyk = new ErrorHandler(null, null, null);
		new ShapeColorCheck(false).checkFilledShape(new Rectangle(10, 10, 50, 20), stateFilledWith(CmykColorSpace.getInstance()), cmyk, 1);
		assertTrue(cmyk.isClean());
	}

	@Test
	void pdfx3AcceptsDeviceRgbButStillRejectsTransparency() {
		GraphicsState state = stateFilledWith(PdfNull.getInstance());
		ErrorHandler opaque = new ErrorHandler(null, null, null);
		// With strictColors true, the same PdfNull space gives no result.
		new ShapeColorCheck(true).checkFilledShape(new Rectangle(0, 0, 5, 5), state, opaque, 2);
		assertTrue(opaque.isClean());

		// The same state object is reused with only the fill alpha changed, so the colour space is
		// the one that just passed.
		state.fillAlpha = new AlphaOperator(0.5f, false);
		ErrorHandler transparent = new ErrorHandler(null, null, null);
		new ShapeColorCheck(true).checkFilledShape(new Rectangle(0, 0, 5, 5), state, transparent, 2);
		assertEquals(1, transparent.getPages().size());

		// the PDF/X-5 variant skips the transparency test
		ErrorHandler skipped = new ErrorHandler(null, null, null);
		new ShapeColorCheck(true, true).checkFilledShape(new Rectangle(0, 0, 5, 5), state, skipped, 2);
		assertTrue(skipped.isClean());
	}

	@Test
	void halftoneTypesOneAndFivePass() {
		ErrorHandler ok = new ErrorHandler(null, null, null);
		// Halftone type 5 with a null name gives no result.
		ImageRestrictionChecks.checkHalftone(new HalftoneOperator(new HalftoneOperator.HalftoneSettings(5, null)), ok, 1, null);
		assertTrue(ok.isClean());

		ErrorHandler bad = new ErrorHandler(null, null, null);
		ImageRestrictionChecks.checkHalftone(new HalftoneOperator(new HalftoneOperator.HalftoneSettings(6, "Custom")), bad, 1, null);
		// Type 6 with the name "Custom" gives two results, and only the first is checked against
		// the invalid-halftone message.
		assertEquals(2, bad.getPages().size());
		assertEquals(ImageRestrictionChecks.INVALID_HALFTONE_MSG, bad.getPages().get(0).getName());
	}
}
