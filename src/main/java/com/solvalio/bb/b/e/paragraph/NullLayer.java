/*
 * Supplies a paragraph formatting layer that defines nothing: every getter here returns null,
 * which CompositeLayer reads as "not set at this level" and so moves on to the next layer in
 * priority order. Because it is a RunAndParagraphProperties and not null, it can fill the owner
 * slot that the CompositeLayer constructor refuses to leave null, with run properties coming from
 * EmptyRunProperties.
 */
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

public class NullLayer extends EmptyRunProperties implements RunAndParagraphProperties {
	/**
	 * One shared instance; the class keeps no state, so the same object can serve every paragraph.
	 */
	public static final NullLayer INSTANCE = new NullLayer();
	
	@Override
	public Measure getSpaceBefore() {
		return null;
	}

	@Override
	public Measure getSpaceAfter() {
		return null;
	}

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
	public Measure getLeftIndent() {
		return null;
	}

	@Override
	public Measure getRightIndent() {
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

	@Override
	public BigInteger getNumId() {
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

	/**
	 * A null here makes CompositeLayer.getTabStops take the list from the next layer instead of
	 * merging entries into it.
	 */
	@Override
	public LayerList getTabStops() {
		return null;
	}

	@Override
	public Boolean getKeepNext() {
		return null;
	}

	/**
	 * With this layer as owner, CompositeLayer.getOwnerName returns null.
	 */
	@Override
	public String getName() {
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

	/**
	 * Returns null for any key, including a null key, since k is never read.
	 */
	public NumberingLevel resolve(Key2 k) {
		return null;
	}

	@Override
	public EdgeSet getParagraphBorders() {
		return null;
	}
	
	@Override
	public Color getShadingColor() {
		return null;
	}

	@Override
	public LineSpacing getFrame() {
		return null;
	}

	@Override
	public Boolean getKeepLines() {
		return null;
	}

	@Override
	public Boolean getWidowControl() {
		return null;
	}

	@Override
	public Boolean getContextualSpacing() {
		return null;
	}

	@Override
	public Boolean getParagraphMarkHidden() {
		return null;
	}

	@Override
	public Boolean getBidi() {
		return null;
	}

	@Override
	public Integer getNumLevel() {
		return null;
	}
}
