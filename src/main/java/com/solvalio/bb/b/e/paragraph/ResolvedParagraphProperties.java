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
	private BasedOnStyle basedOn2;
	private ParagraphPropertiesImpl paragraphProperties;

	
	/**
	 * The superclass constructor runs first, so it receives basedOn before the null checks below;
	 * the same object is kept here as basedOn2.
	 */
	public ResolvedParagraphProperties (String styleId, BasedOnStyle basedOn, ParagraphPropertiesImpl pPr, XmlRunProperties rPr) {
		super(styleId, (RunProperties) basedOn, rPr);
		
		if (basedOn == null) {
			throw new IllegalArgumentException( "ParagraphAndRunProperties basedOn paramter can not be null." );
		}
		this.basedOn2 = basedOn;
		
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
		Measure spaceBefore = paragraphProperties.getSpaceBefore();
		if (null == spaceBefore) {
			spaceBefore = basedOn2.getSpaceBefore();
		}
		
		return spaceBefore;
	}
	
	@Override
	public Measure getSpaceAfter() {
		Measure spaceAfter = paragraphProperties.getSpaceAfter();
		if (null == spaceAfter) {
			spaceAfter = basedOn2.getSpaceAfter();
		}
		
		return spaceAfter;
	}
	
	@Override
	public Boolean getBeforeAutospacing() {
		Boolean spaceBefore = paragraphProperties.getBeforeAutospacing();
		if (spaceBefore == null) {
			spaceBefore = basedOn2.getBeforeAutospacing();
		}
		
		return spaceBefore;
	}
	
	@Override
	public Boolean getAfterAutospacing() {
		Boolean spaceAfter = paragraphProperties.getAfterAutospacing();
		if (spaceAfter == null) {
			spaceAfter = basedOn2.getAfterAutospacing();
		}
		
		return spaceAfter;
	}
	
	@Override
	public LengthResolver getBeforeLines() { 
		LengthResolver spaceBefore = paragraphProperties.getBeforeLines();
		if (null == spaceBefore) {
			spaceBefore = basedOn2.getBeforeLines();
		}
		
		return spaceBefore;
	}
	
	@Override
	public LengthResolver getAfterLines() {
		LengthResolver spaceAfter = paragraphProperties.getAfterLines();
		if (spaceAfter == null) {
			spaceAfter = basedOn2.getAfterLines();
		}
		
		return spaceAfter;
	}
	
	@Override
	public MeasurePair getLineSpacing() {
		MeasurePair lineSpacing = paragraphProperties.getLineSpacing();
		if (lineSpacing == null) {
			lineSpacing = basedOn2.getLineSpacing();
		}
		return lineSpacing;
	}
	
	@Override
	public String getLineRule() {
		String lineRule = paragraphProperties.getLineRule();
		if (null == lineRule) {
			lineRule = basedOn2.getLineRule();
		}
		
		return lineRule;
	}
	
	@Override
	public Measure getRightIndent() {
		Measure rightIndent = paragraphProperties.getRightIndent();
		if (null == rightIndent) {
			rightIndent = basedOn2.getRightIndent();
		}
		
		return rightIndent;
	}
	
	@Override
	public Measure getLeftIndent() {
		Measure leftIndent = paragraphProperties.getLeftIndent();
		if (leftIndent == null) {
			leftIndent = basedOn2.getLeftIndent();
		}
		
		return leftIndent;
	}
	
	@Override
	public PercentScalable getRightCharsIndent() {
		PercentScalable rightCharsIndent = paragraphProperties.getRightCharsIndent();
		if (null == rightCharsIndent) {
			rightCharsIndent = basedOn2.getRightCharsIndent();
		}
		
		return rightCharsIndent;
	}
	
	@Override
	public PercentScalable getLeftCharsIndent() {
		PercentScalable leftCharsIndent = paragraphProperties.getLeftCharsIndent();
		if (null == leftCharsIndent) {
			leftCharsIndent = basedOn2.getLeftCharsIndent();
		}
		
		return leftCharsIndent;
	}
	
	@Override
	public IndentOp getFirstLineIndent() {
		IndentOp indentOperator = paragraphProperties.getFirstLineIndent();
		if (null == indentOperator) {
			indentOperator = basedOn2.getFirstLineIndent();
		}
		
		return indentOperator;
	}
	
	@Override
	public BigInteger getNumId() {
		BigInteger numId = paragraphProperties.getNumId();
		if (null == numId) {
			numId = basedOn2.getNumId();
		}
		
		return numId;
	}
	
	@Override
	public Integer getNumLevel() {
		Integer numLevel = paragraphProperties.getNumLevel();
		if (numLevel == null) {
			numLevel = basedOn2.getNumLevel();
		}
		
		return numLevel;
	}
	
	/**
	 * Returns this object, so run lookups go through the fallback chain of FallbackRunProperties
	 * rather than the raw rPr.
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
		// basedOn2's list is added to and returned. Since ParagraphPropertiesImpl builds a new
		// list on each call, this is fine for an implementation base, but a based-on source that
		// hands back a shared list would be changed.
		LayerList basedOnTabs = basedOn2.getTabStops();
		if (null == basedOnTabs) {
			return paragraphProperties.getTabStops();
		} 
		
		LayerList elements = paragraphProperties.getTabStops();
		if (null != elements ) {
			Iterator<LayerItem> setIter = elements.getTabs();
			LayerItem element = null;
			// Tabs of this paragraph are added after the inherited ones, so they come later in the
			// combined list.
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
			contextSpacing = basedOn2.getContextualSpacing();
		}
		
		return contextSpacing;
	}
	
	@Override
	public Alignment getAlignment() {
		Alignment alignment = paragraphProperties.getAlignment();
		if (null == alignment) {
			alignment = basedOn2.getAlignment();
		}
		
		return alignment;
	}
	
	@Override
	public Boolean getPageBreakBefore() {
		Boolean pageBreakBefore = paragraphProperties.getPageBreakBefore();
		if (null == pageBreakBefore) {
			pageBreakBefore = basedOn2.getPageBreakBefore();
		}
		
		return pageBreakBefore;
	}
	
	@Override
	public EdgeSet getParagraphBorders() {
		// Falls back only when this paragraph has no pBdr at all; a pBdr that sets only some sides
		// hides every border of the based-on style.
		EdgeSet edgeSet = paragraphProperties.getParagraphBorders();
		if (null == edgeSet) {
			edgeSet = basedOn2.getParagraphBorders();
		}
		
		return edgeSet;
	}
	
	@Override
	public Color getShadingColor() {
		// A shading that resolves to null, such as auto fill with a clear pattern, also falls back
		// to the based-on style.
		Color shading = paragraphProperties.getShadingColor();
		if (null == shading) {
			shading = basedOn2.getShadingColor();
		}
		
		return shading;
	}
	
	@Override
	public LineSpacing getFrame() {
		LineSpacing frame = paragraphProperties.getFrame();
		if (null == frame) {
			frame = basedOn2.getFrame();
		}
		
		return frame;
	}
	
	@Override
	public Boolean getWidowControl() {
		Boolean widowControl = paragraphProperties.getWidowControl();
		if (null == widowControl) {
			widowControl = basedOn2.getWidowControl();
		}
		
		return widowControl;
	}
	
	@Override
	public Boolean getBidi() {
		Boolean bidi = paragraphProperties.getBidi();
		if (null == bidi) {
			bidi = basedOn2.getBidi();
		}
		
		return bidi;
	}
	
	@Override
	public Boolean getKeepLines() {
		Boolean keepLines = paragraphProperties.getKeepLines();
		if (null == keepLines) {
			keepLines = basedOn2.getKeepLines();
		}
		
		return keepLines;
	}
	
	@Override
	public Boolean getKeepNext() {
		Boolean keepNext = paragraphProperties.getKeepNext();
		if (null == keepNext) {
			keepNext = basedOn2.getKeepNext();
		}
		
		return keepNext;
	}
	
	@Override
	public Boolean getNoProof() {
		Boolean noProof = paragraphProperties.getNoProof();
		if (null == noProof) {
			noProof = basedOn2.getNoProof();
		}
		
		return noProof;
	}
	
	@Override
	public Integer getOutlineLevel() {
		Integer outlineLevel = paragraphProperties.getOutlineLevel();
		if (null == outlineLevel) {
			outlineLevel = basedOn2.getOutlineLevel();
		}
		
		return outlineLevel;
	}
}
