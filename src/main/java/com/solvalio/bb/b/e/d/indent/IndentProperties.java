package com.solvalio.bb.b.e.d.indent;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.PercentScalable;
import com.solvalio.bb.measure.PercentValue;
import com.solvalio.bb.measure.TwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTInd;

/**
 * Read-only view of a CTInd; each getter returns null when its attribute is unset, so callers can
 * tell absent from zero.
 */
public class IndentProperties {
	
	/**
	 * This default instance is always replaced by the constructor argument.
	 */
	private CTInd indent = CTInd.Factory.newInstance();
	
	public IndentProperties (CTInd value) {
		// Rejecting null here lets every getter use indent without a check.
		if (value == null) 
			throw new IllegalArgumentException("CTInd value should not be null.");
		indent = value;
	}
	
	/**
	 * @return the indentation on the trailing edge.
	 */
	public Measure getRight() {
		if (indent.isSetRight()) {
			// intValue drops high bits for values beyond int range.
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(indent.xgetRight()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}
	
	/**
	 * @return the right indent in character units.
	 */
	public PercentScalable getRightChars() {
		if (indent.isSetRightChars()) {
			// Character amounts become a PercentValue so they can later be scaled by the caller's
			// base.
			return new PercentValue(indent.getRightChars().intValue());
		} else {
			return null;
		}
	}
	
	/**
	 * @return the first line indent.
	 */
	public Measure getFirstLine() {
		if (indent.isSetFirstLine()) {
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(indent.xgetFirstLine()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}

	/**
	 * @return the firstLineChars indentation in character units.
	 */
	public PercentScalable getFirstLineChars() {
		if (indent.isSetFirstLineChars()) {
			return new PercentValue(indent.getFirstLineChars().intValue());
		} else {
			return null;
		}
	}
	
	/**
	 * @return the hanging indentation.
	 */
	public Measure getHanging() {
		if (indent.isSetHanging()) {
			// Hanging is a separate attribute from firstLine; both may be set and neither is
			// resolved here.
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(indent.xgetHanging()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}
	
	/**
	 * @return the hanging indentation in character units.
	 */
	public PercentScalable getHangingChars() {
		if (indent.isSetHangingChars()) {
			return new PercentValue(indent.getHangingChars().intValue());
		} else {
			return null;
		}
	}
	
	/**
	 * @return the left indent.
	 */
	public Measure getLeft() {
		if (indent.isSetLeft()) {
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(indent.xgetLeft()) / Units.EMU_PER_DXA)));
		} else {
			return null;
		}
	}
	
	/**
	 * @return the left indent in character units.
	 */
	public PercentScalable getLeftChars() {
		if (indent.isSetLeftChars()) {
			return new PercentValue(indent.getLeftChars().intValue());
		} else {
			return null;
		}
	}

}
