/*
 * Adapts a frame properties element to the LineSpacing interface. The frame height (h) becomes the
 * value, the height rule (hRule) becomes the spacing rule, and the width (w) becomes the minimum.
 * A docx-level FrameProperties wrapper, built in the constructor, serves as the unit. Heights and
 * widths are read as twips and divided by 20 to give points, and an absent attribute yields 0.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.text.LineSpacing;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFramePr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STHeightRule;

import java.math.BigInteger;

/**
 * Adapts the "h" and "hRule" from a CTFramePr instance so that we can use it for line spacing.
 *
 *
 */
public class FrameProperties implements LineSpacing {

	private CTFramePr framePr;
	private com.solvalio.bb.docx.FrameProperties frameSpacing;

	public FrameProperties(CTFramePr framePr) {
		this.framePr = framePr;
		// Built once from the same element and returned unchanged by getUnit.
		frameSpacing = new com.solvalio.bb.docx.FrameProperties(framePr);
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#getValue()
	 */
	@Override
	public float getValue() {
		BigInteger height = (BigInteger) framePr.getH();
		if (height != null) {
			// Converts twips to points: an h of 240 gives 12.
			return height.floatValue() / 20f;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#getRule()
	 */
	@Override
	public LineSpacing.LineSpacingRule getRule() {
		STHeightRule.Enum hRule = framePr.getHRule();

		if (hRule == null) {
			return LineSpacingRule.AUTO;
		}

		// Only 2 and 3 select a fixed rule; any other value gives AUTO.
		switch (hRule.intValue()) {
			case 2:
				return LineSpacingRule.EXACT;
			case 3:
				return LineSpacingRule.AT_LEAST;
			default:
				return LineSpacingRule.AUTO;
		}
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#getMinimum()
	 */
	@Override
	public float getMinimum() {
		BigInteger width = (BigInteger) framePr.getW();

		if (width != null) {
			// The minimum comes from the frame width w, converted in the same way as the height.
			return width.floatValue() / 20f;
		}

		return 0;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#getUnit()
	 */
	@Override
	public com.solvalio.bb.docx.FrameProperties getUnit() {
		return frameSpacing;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#sameAs(com.solvalio.bb.text.LineSpacing)
	 */
	@Override
	public boolean sameAs(LineSpacing anotherLS) {
		// Value and minimum must be exactly equal as floats; the unit comparison uses the unit's
		// own sameAs.
		if (anotherLS.getValue() == getValue() &&
			anotherLS.getRule() == getRule() &&
			anotherLS.getMinimum() == getMinimum() &&
			anotherLS.getUnit().sameAs(getUnit())) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.solvalio.bb.text.LineSpacing#getPrecision()
	 */
	@Override
	public int getPrecision() {
		return 0;
	}

}
