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
	 * Get the full font size
	 */
	public Measure getSpaceBefore();

	/**
	 * Get the complex script font size
	 */
	public Measure getSpaceAfter();

	/**
	 * Return if the run is bold.
	 */
	public Boolean getBeforeAutospacing();

	/**
	 * Return if the run is italic.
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
	 * Return the style id.
	 */
	public String getLineRule();

	/**
	 * Return the left identation.
	 */
	public Measure getRightIndent();

	/**
	 * Return the right indentation.
	 */
	public Measure getLeftIndent();

	/**
	 * Returns the border top for a paragraph
	 */
	public PercentScalable getRightCharsIndent();

	/**
	 * Returns the border bottom for a paragraph
	 */
	public PercentScalable getLeftCharsIndent();

	/**
	 * Returns the list of tab stops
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
	 * Returns the outline level, or null when the source does not set one.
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

	public Boolean getNoProof();

	/**
	 * Returns the numbering indent level, or null when it is not set.
	 */
	public Integer getOutlineLevel();
}
