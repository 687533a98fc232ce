package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.runstyles.EmptyRunProperties;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;
import java.awt.Color;
import java.math.BigInteger;

/**
 * Every getter returns null, meaning "not set". Used as a layer, it always lets the search fall
 * through to the next layer, and as an owner it passes the constructor's null check.
 */
public class NullLayer extends EmptyRunProperties implements RunAndParagraphProperties {
	/**
	 * This shared instance has no fields of its own, so one object can fill any number of layer
	 * slots.
	 */
	public static final NullLayer INSTANCE = new NullLayer();
	
	@Override
	public Measure getFontSize() {
		return null;
	}

	@Override
	public Measure getComplexScriptFontSize() {
		return null;
	}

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
		// Returning null here, rather than an empty RunProperties, lets CompositeLayer go on to
		// lower layers.
		return null;
	}

	@Override
	public LayerList getNumbering() {
		// Null here makes CompositeLayer.getNumbering either skip this layer or take the next
		// layer's list as its base.
		return null;
	}

	@Override
	public Boolean isKeepNext() {
		return null;
	}

	@Override
	public String getName() {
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

	/**
	 * This always returns null, whatever key is passed.
	 */
	public NumberingLevel resolve(Key k) {
		return null;
	}

	@Override
	public EdgeSet getShading() {
		return null;
	}
	
	@Override
	public Color getShadingColor() {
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

	@Override
	public Integer getIndentLevel() {
		return null;
	}
}
