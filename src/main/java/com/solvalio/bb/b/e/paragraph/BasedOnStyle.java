package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;

import java.awt.Color;
import java.math.BigInteger;

/**
 * The paragraph properties of a paragraph or of a paragraph style, as read from its pPr element.
 * A property that is not set is null, so a style can fall back to the style it is based on.
 */
public interface BasedOnStyle {

	RunProperties getRunProperties();

	BigInteger getNumId();

	Integer getNumLevel();

	Measure getSpaceBefore();

	Measure getSpaceAfter();

	Boolean getBeforeAutospacing();

	Boolean getAfterAutospacing();

	LengthResolver getBeforeLines();

	LengthResolver getAfterLines();

	MeasurePair getLineSpacing();

	String getLineRule();

	Measure getRightIndent();

	Measure getLeftIndent();

	PercentScalable getRightCharsIndent();

	PercentScalable getLeftCharsIndent();

	IndentOp getFirstLineIndent();

	LayerList getTabStops();

	Boolean getContextualSpacing();

	Alignment getAlignment();

	Boolean getPageBreakBefore();

	Color getShadingColor();

	EdgeSet getBorders();

	LineSpacing getFrame();

	Boolean getWidowControl();

	Boolean getBidi();

	Boolean getKeepLines();

	Boolean getKeepNext();

	Boolean getNoProof();

	Integer getOutlineLevel();
}
