package com.solvalio.pdf.render;

import com.solvalio.pdf.content.ColorConstants;
import com.solvalio.pdf.content.RgbColor;
import com.solvalio.pdf.content.ShapePainter;

/**
 * The paints a graphics state starts with. Painting a pattern cell sets the fill and stroke paints
 * to RESET and then to DEFAULT, so the cell content starts from the initial paint (black) and
 * not from the paint of the shape the pattern fills.
 */
public final class DefaultPaints {

	/** The initial paint of a graphics state: black. */
	public static final ShapePainter DEFAULT = ColorConstants.DEFAULT_PAINTER;

	/** A separate black paint instance, so that a following set to DEFAULT is a real change. */
	public static final ShapePainter RESET = new RgbColor(0xFF000000);

	/**
	 * Holds constants only; never instantiated.
	 */
	private DefaultPaints() {
	}
}
