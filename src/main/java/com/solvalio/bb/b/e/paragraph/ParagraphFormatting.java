package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.b.e.d.indent.IndentOp;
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
 * Abstract interface for accessing the style properties of Paragraph, Styles or other...
 * 
 */
public interface ParagraphFormatting {

	/**
	 * Get the spacing before the paragraph
	 */
	public Measure getSpaceBefore();

	/**
	 * Get the spacing after the paragraph
	 */
	public Measure getSpaceAfter();

	/**
	 * Return if the before spacing is automatic.
	 */
	public Boolean getBeforeAutospacing();

	/**
	 * Return if the after spacing is automatic.
	 */
	public Boolean getAfterAutospacing();

	/**
	 * Return the before spacing
	 */
	public LengthResolver getBeforeLines();

	/**
	 * Return the after spacing
	 */
	public LengthResolver getAfterLines();

	/**
	 * Return the line spacing.
	 * <p>
	 * The first element of the pair gives the spacing between lines, the second element determines how the first value should be applied.
	 * </p>
	 */
	public MeasurePair getLineSpacing();

	/**
	 * Return the line spacing rule.
	 */
	public String getLineRule();

	/**
	 * Return the right indentation.
	 */
	public Measure getRightIndent();

	/**
	 * Return the left indentation.
	 */
	public Measure getLeftIndent();

	/**
	 * Returns the right indentation in characters
	 */
	public PercentScalable getRightCharsIndent();

	/**
	 * Returns the left indentation in characters
	 */
	public PercentScalable getLeftCharsIndent();

	/**
	 * Returns the first line or hanging indent
	 */
	public IndentOp getFirstLineIndent();

	/**
	 * Returns the paragraph alignment; like the other getters here it may be null when the source
	 * sets no value.
	 */
	public Alignment getAlignment();

	public LayerList getTabStops();

	public RunProperties getRunProperties();

	/**
	 * Returns the numbering id of the paragraph, or null when no numbering is referenced.
	 */
	public BigInteger getNumId();

	/**
	 * Returns the numbering level, or null when the source does not set one.
	 */
	public Integer getNumLevel();

	/**
	 * The Boolean getters return null when the property is unset, so callers can fall back to
	 * inherited styles.
	 */
	public Boolean getContextualSpacing();

	public Boolean getPageBreakBefore();

	public Color getShadingColor();

	public EdgeSet getParagraphBorders();

	public LineSpacing getFrame();

	public Boolean getWidowControl();

	public Boolean getBidi();

	public Boolean getKeepLines();

	public Boolean getKeepNext();

	public Boolean getParagraphMarkHidden();

	/**
	 * Returns the outline level, or null when it is not set.
	 */
	public Integer getOutlineLevel();
}
