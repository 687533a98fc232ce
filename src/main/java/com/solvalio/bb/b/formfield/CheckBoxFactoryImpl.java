/*
 * Builds a check box model from form field data, using only the first check box entry and the
 * first enabled flag to decide which stored state the model reports.
 */
package com.solvalio.bb.b.formfield;

import org.apache.poi.ooxml.util.POIXMLUnits;

import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFCheckBox;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTFFData;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTOnOff;
import org.openxmlformats.schemas.officeDocument.x2006.sharedTypes.STOnOff;
import com.solvalio.bb.paragraph.OleContext;

import java.util.List;

public class CheckBoxFactoryImpl implements CheckBoxFactory {
    private CTFFData data;
    private OleContext context;

    public CheckBoxFactoryImpl(CTFFData data, OleContext context) {
	this.data = data;
	this.context = context;
    }

    @Override
    public CheckBoxModel create() {

	// If data is null or holds no check box, control falls through to a model without a check box,
	// which reports unchecked.
	if (data != null) {
	    List<CTFFCheckBox> cboxes = data.getCheckBoxList();
	    if (cboxes != null && !cboxes.isEmpty()) {
		CTFFCheckBox cbox = cboxes.get(0);

		// A disabled field shows its default state
		boolean useChecked = true;
		List<CTOnOff> list = data.getEnabledList();
		if (list != null && !list.isEmpty()) {
		    CTOnOff onOff = list.get(0);
		    if (onOff != null) {
			// Maps the flag to 1 for on, 2 for off and null when val is unset; only an explicit
			// off (2) clears useChecked, so an unset flag keeps the checked state.
			Integer val = onOff.isSetVal() ? (POIXMLUnits.parseOnOff(onOff.xgetVal()) ? 1 : 2) : null;
			if (val != null) {

			    if (val == 2) {
				useChecked = false;
			    }

			}
		    }
		}
		return new CheckBoxModelImpl(cbox, context, useChecked);
	    }
	}

	return new CheckBoxModelImpl(null, context, false);
    }
}
