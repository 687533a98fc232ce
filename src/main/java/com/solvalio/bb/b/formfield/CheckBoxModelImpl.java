/*
 * Works out the size and ticked state of a form check box element, falling back to the surrounding
 * font size when no usable size is stored.
 */
package com.solvalio.bb.b.formfield;

import org.apache.poi.ooxml.util.POIXMLUnits;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFCheckBox;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTHpsMeasure;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;
import com.solvalio.bb.paragraph.OleContext;

import java.math.BigInteger;

public class CheckBoxModelImpl implements CheckBoxModel {
    private CTFFCheckBox checkBox;
    private OleContext context;
    private final boolean useChecked;

    public CheckBoxModelImpl(CTFFCheckBox checkBox, OleContext context, boolean useChecked) {
	this.checkBox = checkBox;
	this.context = context;
	this.useChecked = useChecked;
    }

    @Override
    public float getSize() {
	if (checkBox != null) {
	    // When sizeAuto is on or has no val, the context font size wins; when it is off, or there
	    // is no context, the explicit size is tried.
	    if (checkBox.isSetSizeAuto()) {
		Integer val = checkBox.getSizeAuto().isSetVal() ? (POIXMLUnits.parseOnOff(checkBox.getSizeAuto().xgetVal()) ? 1 : 2) : null;
		if ((val == null || val == 1) && context != null) {
		    return context.getFontSize().getPointsFloat();
		}
	    }

	    CTHpsMeasure size = checkBox.getSize();
	    if (size != null) {
		BigInteger val = size.getVal() instanceof BigInteger ? (BigInteger) size.getVal() : null;
		if (val != null) {
		    // The stored size is in half-points, so a value of 24 gives 12 points; a value that is
		    // not a BigInteger is skipped.
		    return val.intValue() / 2f;
		}
	    }
	}
	// Reached when there is no check box, no auto size and no usable explicit size; without a
	// context the size is 0.
	if (context != null) {
	    return context.getFontSize().getPointsFloat();
	}
	return 0;
    }

    @Override
    public boolean isChecked() {
	if (checkBox == null) {
	    return false;
	}

	CTOnOff onOff = null;
	// With useChecked, the checked element wins and default is the fallback; otherwise only
	// default counts.
	if (useChecked) {
	    onOff = checkBox.getChecked();
	    if (onOff == null) {
		onOff = checkBox.getDefault();
	    }
	} else {
	    onOff = checkBox.getDefault();
	}
	if (onOff != null) {
	    Integer val = onOff.isSetVal() ? (POIXMLUnits.parseOnOff(onOff.xgetVal()) ? 1 : 2) : null;
	    // An element that is present but has no val counts as on, so an empty checked element
	    // ticks the box.
	    if (val == null || val == 1) {
		return true;
	    }
	}

	return false;

    }

}
