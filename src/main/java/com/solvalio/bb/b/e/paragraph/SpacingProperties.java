package com.solvalio.bb.b.e.paragraph;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.measure.LengthResolver;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.MeasurePair;
import com.solvalio.bb.measure.RelativeLengthScaled;
import com.solvalio.bb.measure.TwipsMeasure;
import com.solvalio.font2.Alignment;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSpacing;

/**
 * The adapter class for the w:spacing element of a paragraph (and table cells, etc). We provide
 * indirection to shield the XML schema from the feature surface.
 *
 *
 */
public class SpacingProperties {
	private CTSpacing spacing = CTSpacing.Factory.newInstance();

	/**
	 * Constructs an instance of SpacingProperties
	 *
	 * @param spacing spacing definition
	 */
	public SpacingProperties(CTSpacing spacing) {
		if (spacing == null) {
			throw new IllegalArgumentException("CTSpacing value should not be null");
		}

		this.spacing = spacing;
	}


	/**
	 * Answers spacing after, in twips, indicated
	 */
	public Measure getAfterSpacing() {
		// Each getter answers null when its attribute is absent, so an unset value stays
		// distinguishable from an explicit 0.
		if (spacing.isSetAfter())
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(spacing.xgetAfter()) / Units.EMU_PER_DXA)));
		else {
			return null;
		}
	}

	/**
	 * Answer whether the spacing after is set automatically.
	 */
	public Boolean getAfterAutospacing() {
		// The on/off value is converted through Alignment.isOn.
		if (spacing.isSetAfterAutospacing())
			return Alignment.isOn(spacing.getAfterAutospacing());
		return null;
	}

	/**
	 * Answer the spacing after, in lines.
	 */
	public LengthResolver getAfterLines() {
		if (spacing.isSetAfterLines()) {
			// The raw attribute value is passed unchanged to RelativeLengthScaled.
			return new RelativeLengthScaled(spacing.getAfterLines().intValue());
		}

		return null;
	}

	/**
	 * Answer the spacing before, in twips.
	 */
	public Measure getBeforeSpacing() {
		if (spacing.isSetBefore()) {
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(spacing.xgetBefore()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}

	/**
	 * Answer whether the spacing before is set automatically.
	 */
	public Boolean getBeforeAutospacing() {
		if (spacing.isSetBeforeAutospacing()) {
			return Alignment.isOn(spacing.getBeforeAutospacing());
		} else {
			return null;
		}
	}

	/**
	 * Answer the spacing before, in lines.
	 */
	public LengthResolver getBeforeLines() {
		if (spacing.isSetBeforeLines()) {
			return new RelativeLengthScaled(spacing.getBeforeLines().intValue());
		} else {
			return null;
		}
	}

	/**
	 * Answer the line spacing, which interacts with the line rule.
	 */
	public MeasurePair getLineSpacing() {
		if (spacing.isSetLine()) {
			// The raw line value is kept; its meaning depends on the rule from getLineRule, so
			// both must be read together.
			return new MeasurePair(((int) (POIXMLUnits.parseLength(spacing.xgetLine()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}

	/**
	 * answer the line spacing rule as written in the document, or null if not set.
	 */
	public String getLineRule() {
		if (spacing.isSetLineRule()) {
			// Returns the attribute's text as written rather than the schema enum.
			return spacing.xgetLineRule().getStringValue();
		} else {
			return null;
		}
	}
}
