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

/**
 * Null object for ParagraphFormatting: every getter answers null, meaning not specified, so
 * callers fall back to another source instead of treating it as false or zero.
 */
public class EmptyParagraphProperties  implements ParagraphFormatting {

	/**
	 * Shared instance; it holds no state, so one copy serves every caller.
	 */
	public final static EmptyParagraphProperties EMPTY = new EmptyParagraphProperties();

	@Override
	public Measure getFontSize() {
		return null;
	}

	@Override
	public Measure getComplexScriptFontSize() {
		return null;
	}

	/**
	 * A null Boolean here means unset, which differs from Boolean.FALSE.
	 */
	@Override
	public Boolean isBold() {
		return null;
	}

	@Override
	public Boolean isItalic() {
		return null;
	}

	@Override
	public LengthResolver getSpacingBefore() {
		return null;
	}

	@Override
	public LengthResolver getSpacingAfter() {
		return null;
	}

	@Override
	public MeasurePair getLineSpacing() {
		return null;
	}

	@Override
	public String getStyleId() {
		return null;
	}

	@Override
	public Measure getLeftIndent() {
		return null;
	}

	@Override
	public Measure getRightIndent() {
		return null;
	}

	@Override
	public PercentScalable getBorderTop() {
		return null;
	}

	@Override
	public PercentScalable getBorderBottom() {
		return null;
	}

	@Override
	public IndentOp getTabStops() {
		return null;
	}

	@Override
	public BigInteger getNumId2() {
		return null;
	}

	@Override
	public Integer getOutlineLevel() {
		return null;
	}

	@Override
	public RunProperties getRunProperties() {
		return null;
	}

	@Override
	public LayerList getNumbering() {
		return null;
	}

	@Override
	public Boolean isKeepNext() {
		return null;
	}

	@Override
	public Alignment getAlignment() {
		return null;
	}

	@Override
	public Boolean isPageBreakBefore() {
		return null;
	}

	@Override
	public Color getShadingColor() {
		return null;
	}

	@Override
	public EdgeSet getShading() {
		return null;
	}

	@Override
	public LineSpacing getBorder() {
		return null;
	}

	@Override
	public Boolean isKeepLines() {
		return null;
	}

	@Override
	public Boolean isWidowControl() {
		return null;
	}

	@Override
	public Boolean isContextualSpacing() {
		return null;
	}

	@Override
	public Boolean isSuppressLineNumbers() {
		return null;
	}

	@Override
	public Boolean isBidi() {
		return null;
	}

	/**
	 * null here is distinct from level 0.
	 */
	@Override
	public Integer getIndentLevel() {
		return null;
	}

}
