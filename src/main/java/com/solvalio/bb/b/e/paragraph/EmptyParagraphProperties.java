/*
 * Implements ParagraphFormatting with no content: every getter returns null, so each property
 * reads as unset, and the class keeps no state of its own.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.runstyles.RunProperties;

import java.awt.Color;
import java.math.BigInteger;

public class EmptyParagraphProperties  implements ParagraphFormatting {

	/**
	 * Shared instance; with no fields that could differ, one object can serve all callers.
	 */
	public final static EmptyParagraphProperties EMPTY = new EmptyParagraphProperties();

	@Override
	public Measure getSpaceBefore() {
		return null;
	}

	@Override
	public Measure getSpaceAfter() {
		return null;
	}

	/**
	 * Boolean flags return null rather than false, so an unset flag is not mistaken for one that
	 * is switched off.
	 */
	@Override
	public Boolean getBeforeAutospacing() {
		return null;
	}

	@Override
	public Boolean getAfterAutospacing() {
		return null;
	}

	@Override
	public LengthResolver getBeforeLines() {
		return null;
	}

	@Override
	public LengthResolver getAfterLines() {
		return null;
	}

	@Override
	public MeasurePair getLineSpacing() {
		return null;
	}

	@Override
	public String getLineRule() {
		return null;
	}

	@Override
	public Measure getRightIndent() {
		return null;
	}

	@Override
	public Measure getLeftIndent() {
		return null;
	}

	@Override
	public PercentScalable getRightCharsIndent() {
		return null;
	}

	@Override
	public PercentScalable getLeftCharsIndent() {
		return null;
	}

	@Override
	public IndentOp getFirstLineIndent() {
		return null;
	}

	/**
	 * Both the numbering id and the level are null, so no list membership can be derived from this
	 * object.
	 */
	@Override
	public BigInteger getNumId() {
		return null;
	}

	@Override
	public Integer getNumLevel() {
		return null;
	}

	@Override
	public RunProperties getRunProperties() {
		return null;
	}

	/**
	 * There is no tab stop list either: this is null, not an empty LayerList with its default
	 * 720-twip tab.
	 */
	@Override
	public LayerList getTabStops() {
		return null;
	}

	@Override
	public Boolean getContextualSpacing() {
		return null;
	}

	@Override
	public Alignment getAlignment() {
		return null;
	}

	@Override
	public Boolean getPageBreakBefore() {
		return null;
	}

	@Override
	public Color getShadingColor() {
		return null;
	}

	@Override
	public EdgeSet getParagraphBorders() {
		return null;
	}

	/**
	 * The frame is typed as LineSpacing, which FrameProperties in this package adapts from a frame
	 * element; here it is absent.
	 */
	@Override
	public LineSpacing getFrame() {
		return null;
	}

	@Override
	public Boolean getWidowControl() {
		return null;
	}

	@Override
	public Boolean getBidi() {
		return null;
	}

	@Override
	public Boolean getKeepLines() {
		return null;
	}

	@Override
	public Boolean getKeepNext() {
		return null;
	}

	@Override
	public Boolean getParagraphMarkHidden() {
		return null;
	}

	/**
	 * The outline level is null rather than 0, leaving the level unspecified.
	 */
	@Override
	public Integer getOutlineLevel() {
		return null;
	}

}
