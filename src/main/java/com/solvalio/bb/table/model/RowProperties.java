/*
 * Reads row settings from a WordprocessingML row-properties element, using only the first entry of
 * each list. The height entry is picked once in the constructor and shared by both height getters,
 * while the other settings are looked up on each call. A missing setting gives null, except
 * gridBefore, which gives 0.
 */
package com.solvalio.bb.table.model;

import org.apache.poi.util.Units;

import org.apache.poi.ooxml.util.POIXMLUnits;

import com.solvalio.font2.Alignment;
import com.solvalio.bb.layout.LineSpacingStyle;
import com.solvalio.bb.measure.Measure;
import com.solvalio.bb.measure.TwipsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTDecimalNumber;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHeight;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTrPr;

import java.math.BigInteger;
import java.util.List;

public class RowProperties implements StyleSettings {

	CTTrPr rowProperties;
	CTHeight heightElement;
	
	public RowProperties(CTTrPr trProperties) {
		this.rowProperties = trProperties;
		
		List<CTHeight> heightList = rowProperties.getTrHeightList();
		if (!heightList.isEmpty())
			heightElement = heightList.get(0);
	}

	@Override
	public LineSpacingStyle.LineRule getRowHeightRule() {
		if (heightElement == null)
			return null;
		else if (heightElement.isSetHRule()) {
			switch (heightElement.getHRule().intValue()) {
			case 2:
				return LineSpacingStyle.LineRule.EXACT;
				
			case 3:
				return LineSpacingStyle.LineRule.AT_LEAST;
				
			default:
				return LineSpacingStyle.LineRule.AUTO;
			}
		} 

		// no rule given: the height is a minimum
		return LineSpacingStyle.LineRule.AT_LEAST;
	}

	@Override
	public Measure getRowHeight() {
		if (heightElement == null)
			return null;
		else if (heightElement.isSetVal())
			return new TwipsMeasure(((int) (POIXMLUnits.parseLength(heightElement.xgetVal()) / Units.EMU_PER_DXA)));
		else
			return new TwipsMeasure(0);
	}

	@Override
	public Boolean getCantSplit() {
		List<CTOnOff> cantSplitList = rowProperties.getCantSplitList();
		if (cantSplitList.isEmpty())
			return null;
		else
			return Alignment.isOn(cantSplitList.get(0));
	}

	public int getGridBefore() {
		List<CTDecimalNumber> gridBeforeList = rowProperties.getGridBeforeList();
		if (!gridBeforeList.isEmpty()) {
			BigInteger val = gridBeforeList.get(0).getVal();
			if (val != null) {
				return val.intValue();
			}
		}
		
		// A gridBefore entry whose value is missing also counts as 0.
		return 0;
	}
	
	public Boolean getHidden() {
		List<CTOnOff> hiddenList = rowProperties.getHiddenList();
		if (hiddenList == null || hiddenList.isEmpty())
			return null;
		else
			return Alignment.isOn(hiddenList.get(0));
	}
	
	/**
	 * 
	 * @return whether or not this row is a repeating table header
	 */
	public Boolean getTableHeader() {
		List<CTOnOff> tblHeaderList = rowProperties.getTblHeaderList();
		if (tblHeaderList.size() > 0){
			CTOnOff onOff = tblHeaderList.get(0);
			// An entry that is present but null gives null, the same as having no entry.
			if (onOff == null)
				return null;
			else
				return Alignment.isOn(onOff);
		} else {
			return null;
		}
	}
}
