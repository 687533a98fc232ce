/*
 * Resolves each paragraph property by asking this level's own ParagraphPropertiesImpl first and,
 * only when that returns null, the based-on object, which may itself fall back further. Run
 * formatting goes through the FallbackRunProperties superclass, which is handed the same based-on
 * object and this level's run properties. A non-null value ends the search, so an explicit false
 * or zero here hides what the based-on levels say. Tab stops are the one property combined across
 * levels rather than taken from one.
 */
package com.solvalio.bb.b.e.paragraph;

import com.solvalio.bb.measure.LengthResolver;

import com.solvalio.bb.b.e.d.indent.IndentOp;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.runstyles.FallbackRunProperties;
import com.solvalio.bb.runstyles.RunProperties;
import com.solvalio.bb.runstyles.XmlRunProperties;
import com.solvalio.bb.text.Alignment;
import com.solvalio.bb.text.EdgeSet;
import com.solvalio.bb.text.LineSpacing;

import java.awt.Color;
import java.math.BigInteger;
import java.util.Iterator;

/**
 * Paragraph properties that fall back to the style they are based on for
 * every value that is not set.
 */
public class ResolvedParagraphProperties extends FallbackRunProperties implements RunAndParagraphProperties {
	/**
	 * The next source asked for any paragraph property this level leaves null; set only in the
	 * constructor and never null once construction succeeds.
	 */
	private BasedOnStyle basedOnStyle;
	private ParagraphPropertiesImpl paragraphProperties;

	
	/**
	 * The superclass constructor runs first, so it receives basedOn before the null checks below;
	 * the same object is kept here as basedOnStyle.
	 */
	public ResolvedParagraphProperties (String styleId, BasedOnStyle basedOn, ParagraphPropertiesImpl pPr, XmlRunProperties rPr) {
		// The cast runs before the null check, so a based-on object that is not a RunProperties
		// fails here with ClassCastException, while a null one passes the cast and is rejected
		// below.
		super(styleId, (RunProperties) basedOn, rPr);
		
		if (basedOn == null) {
			throw new IllegalArgumentException( "ParagraphAndRunProperties basedOn paramter can not be null." );
		}
		this.basedOnStyle = basedOn;
		
		if (pPr == null) {
			throw new IllegalArgumentException( "ParagraphProperties param must not be null.");
		}
		this.paragraphProperties = pPr;
			
	}
	
	public ParagraphPropertiesImpl getParagraphProperties() {
		return paragraphProperties;
	}
	
	@Override
	public Measure getSpaceBefore() {
		// For example, if this level returns null and the based-on style gives 240, the result is
		// 240; if both return null, the result is null.
		Measure spaceBefore = paragraphProperties.getSpaceBefore();
		if (null == spaceBefore) {
			spaceBefore = basedOnStyle.getSpaceBefore();
		}
		
		return spaceBefore;
	}
	
	@Override
	public Measure getSpaceAfter() {
		Measure spaceAfter = paragraphProperties.getSpaceAfter();
		if (null == spaceAfter) {
			spaceAfter = basedOnStyle.getSpaceAfter();
		}
		
		return spaceAfter;
	}
	
	@Override
	public Boolean getBeforeAutospacing() {
		Boolean spaceBefore = paragraphProperties.getBeforeAutospacing();
		if (spaceBefore == null) {
			spaceBefore = basedOnStyle.getBeforeAutospacing();
		}
		
		return spaceBefore;
	}
	
	@Override
	public Boolean getAfterAutospacing() {
		Boolean spaceAfter = paragraphProperties.getAfterAutospacing();
		if (spaceAfter == null) {
			spaceAfter = basedOnStyle.getAfterAutospacing();
		}
		
		return spaceAfter;
	}
	
	@Override
	public LengthResolver getBeforeLines() { 
		LengthResolver spaceBefore = paragraphProperties.getBeforeLines();
		if (null == spaceBefore) {
			spaceBefore = basedOnStyle.getBeforeLines();
		}
		
		return spaceBefore;
	}
	
	@Override
	public LengthResolver getAfterLines() {
		LengthResolver spaceAfter = paragraphProperties.getAfterLines();
		if (spaceAfter == null) {
			spaceAfter = basedOnStyle.getAfterLines();
		}
		
		return spaceAfter;
	}
	
	@Override
	public MeasurePair getLineSpacing() {
		MeasurePair lineSpacing = paragraphProperties.getLineSpacing();
		if (lineSpacing == null) {
			lineSpacing = basedOnStyle.getLineSpacing();
		}
		return lineSpacing;
	}
	
	@Override
	public String getLineRule() {
		String lineRule = paragraphProperties.getLineRule();
		if (null == lineRule) {
			lineRule = basedOnStyle.getLineRule();
		}
		
		return lineRule;
	}
	
	@Override
	public Measure getRightIndent() {
		Measure rightIndent = paragraphProperties.getRightIndent();
		if (null == rightIndent) {
			rightIndent = basedOnStyle.getRightIndent();
		}
		
		return rightIndent;
	}
	
	@Override
	public Measure getLeftIndent() {
		Measure leftIndent = paragraphProperties.getLeftIndent();
		if (leftIndent == null) {
			leftIndent = basedOnStyle.getLeftIndent();
		}
		
		return leftIndent;
	}
	
	@Override
	public PercentScalable getRightCharsIndent() {
		PercentScalable rightCharsIndent = paragraphProperties.getRightCharsIndent();
		if (null == rightCharsIndent) {
			rightCharsIndent = basedOnStyle.getRightCharsIndent();
		}
		
		return rightCharsIndent;
	}
	
	@Override
	public PercentScalable getLeftCharsIndent() {
		PercentScalable leftCharsIndent = paragraphProperties.getLeftCharsIndent();
		if (null == leftCharsIndent) {
			leftCharsIndent = basedOnStyle.getLeftCharsIndent();
		}
		
		return leftCharsIndent;
	}
	
	@Override
	public IndentOp getFirstLineIndent() {
		// This level's result already picks one of hanging chars, hanging, first-line chars and
		// first-line, in that order; the based-on level is asked only when none of the four is set
		// here.
		IndentOp indentOperator = paragraphProperties.getFirstLineIndent();
		if (null == indentOperator) {
			indentOperator = basedOnStyle.getFirstLineIndent();
		}
		
		return indentOperator;
	}
	
	@Override
	public BigInteger getNumId() {
		// Numbering id and level fall back independently, so a paragraph that sets only its id can
		// take its level from its style.
		BigInteger numId = paragraphProperties.getNumId();
		if (null == numId) {
			numId = basedOnStyle.getNumId();
		}
		
		return numId;
	}
	
	@Override
	public Integer getNumLevel() {
		Integer numLevel = paragraphProperties.getNumLevel();
		if (numLevel == null) {
			numLevel = basedOnStyle.getNumLevel();
		}
		
		return numLevel;
	}
	
	/**
	 * Returning this routes run lookups through FallbackRunProperties, so callers get this level's
	 * run properties with the based-on chain behind them rather than the raw element.
	 */
	@Override
	public RunProperties getRunProperties() {
		return this;
	}
	
	/**
	 * Return the based-on tab stops with this paragraph's tab stops added.
	 */
	@Override
	public LayerList getTabStops() {
		// basedOnStyle's list is added to and returned. Since ParagraphPropertiesImpl builds a new
		// list on each call, this is fine for an implementation base, but a based-on source that
		// hands back a shared list would be changed.
		LayerList basedOnTabs = basedOnStyle.getTabStops();
		if (null == basedOnTabs) {
			return paragraphProperties.getTabStops();
		} 
		
		LayerList elements = paragraphProperties.getTabStops();
		if (null != elements ) {
			Iterator<LayerItem> setIter = elements.getTabs();
			LayerItem element = null;
			// Each of this level's tabs is added into the based-on list, so stops from both levels
			// end up in the returned list.
			while ( setIter.hasNext() ) {
				element = setIter.next();
				basedOnTabs.addTab(element);
			}
		} else {
			return basedOnTabs;
		}
		
		return basedOnTabs;
	}
	
	@Override
	public Boolean getContextualSpacing() {
		Boolean contextSpacing = paragraphProperties.getContextualSpacing();
		if (null == contextSpacing) {
			contextSpacing = basedOnStyle.getContextualSpacing();
		}
		
		return contextSpacing;
	}
	
	@Override
	public Alignment getAlignment() {
		// This level returns null only when it has no jc element; any jc value maps to an
		// alignment, unknown ones to LEFT, so the based-on alignment is then not consulted.
		Alignment alignment = paragraphProperties.getAlignment();
		if (null == alignment) {
			alignment = basedOnStyle.getAlignment();
		}
		
		return alignment;
	}
	
	@Override
	public Boolean getPageBreakBefore() {
		Boolean pageBreakBefore = paragraphProperties.getPageBreakBefore();
		if (null == pageBreakBefore) {
			pageBreakBefore = basedOnStyle.getPageBreakBefore();
		}
		
		return pageBreakBefore;
	}
	
	@Override
	public EdgeSet getParagraphBorders() {
		// The own result is non-null whenever a pBdr element is present, even if it sets only some
		// sides, so sides missing here are not taken from the based-on borders.
		EdgeSet edgeSet = paragraphProperties.getParagraphBorders();
		if (null == edgeSet) {
			edgeSet = basedOnStyle.getParagraphBorders();
		}
		
		return edgeSet;
	}
	
	@Override
	public Color getShadingColor() {
		// The own shading is null not only without a shd element but also for a nil or clear
		// pattern whose fill is auto, missing or invalid; the based-on shading is then used.
		Color shading = paragraphProperties.getShadingColor();
		if (null == shading) {
			shading = basedOnStyle.getShadingColor();
		}
		
		return shading;
	}
	
	@Override
	public LineSpacing getFrame() {
		LineSpacing frame = paragraphProperties.getFrame();
		if (null == frame) {
			frame = basedOnStyle.getFrame();
		}
		
		return frame;
	}
	
	@Override
	public Boolean getWidowControl() {
		// An element present here without a val attribute counts as true, so it overrides a false
		// from the based-on level.
		Boolean widowControl = paragraphProperties.getWidowControl();
		if (null == widowControl) {
			widowControl = basedOnStyle.getWidowControl();
		}
		
		return widowControl;
	}
	
	@Override
	public Boolean getBidi() {
		Boolean bidi = paragraphProperties.getBidi();
		if (null == bidi) {
			bidi = basedOnStyle.getBidi();
		}
		
		return bidi;
	}
	
	@Override
	public Boolean getKeepLines() {
		Boolean keepLines = paragraphProperties.getKeepLines();
		if (null == keepLines) {
			keepLines = basedOnStyle.getKeepLines();
		}
		
		return keepLines;
	}
	
	@Override
	public Boolean getKeepNext() {
		Boolean keepNext = paragraphProperties.getKeepNext();
		if (null == keepNext) {
			keepNext = basedOnStyle.getKeepNext();
		}
		
		return keepNext;
	}
	
	@Override
	public Boolean getParagraphMarkHidden() {
		// This level answers only when its pPr has its own rPr; otherwise the paragraph mark's
		// hidden flag comes from the based-on level.
		Boolean hidden = paragraphProperties.getParagraphMarkHidden();
		if (null == hidden) {
			hidden = basedOnStyle.getParagraphMarkHidden();
		}
		
		return hidden;
	}
	
	@Override
	public Integer getOutlineLevel() {
		Integer outlineLevel = paragraphProperties.getOutlineLevel();
		if (null == outlineLevel) {
			outlineLevel = basedOnStyle.getOutlineLevel();
		}
		
		return outlineLevel;
	}
}
