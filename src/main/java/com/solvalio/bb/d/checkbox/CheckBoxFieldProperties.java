package com.solvalio.bb.d.checkbox;

import org.apache.poi.hwpf.model.FFData;
import org.apache.poi.hwpf.model.FFDataBase;
import org.apache.poi.hwpf.model.NilPICFAndBinData;

/**
 * The check box part of a Word binary form field (FFDATA in the data stream): its size, whether
 * the checked state is set on the field itself, that state and the default state.
 */
public class CheckBoxFieldProperties {

	/** iRes value meaning "no own state: use the default". */
	private static final int RES_UNDEFINED = 25;

	private final boolean autoSized;
	private final int halfPtsSz;
	private final int res;
	private final boolean setByDefault;

	/**
	 * Reads the form field data of a field whose picture location (fcPic) is the given offset of the
	 * data stream: a nil picture header followed by the FFDATA.
	 */
	public CheckBoxFieldProperties(byte[] dataStream, int offset) {
		// The FFDATA follows the nil picture header, so its bytes begin at offset 0 of the
		// returned bin data.
		byte[] ffdata = new NilPICFAndBinData(dataStream, offset).getBinData();
		FFDataBase base = new FFDataBase(ffdata, 0);
		// Both the base fields and the full field data are read from the same bytes, each starting
		// at offset 0.
		FFData data = new FFData(ffdata, 0);
		this.autoSized = !base.isISize();
		this.halfPtsSz = base.getHps();
		this.res = base.getIRes();
		// For a check box the default value (wDef) is 1 when it is checked by default.
		this.setByDefault = data.getDefaultDropDownItemIndex() != 0;
	}

	/** A check box without form field data: auto sized, unchecked. */
	public CheckBoxFieldProperties() {
		this.autoSized = true;
		// 20 half points = 10 pt.
		this.halfPtsSz = 20;
		this.res = RES_UNDEFINED;
		this.setByDefault = false;
	}

	public boolean isAutoSized() {
		return autoSized;
	}

	/** Exact size in half points (used when not auto sized). */
	public int getHalfPtsSz() {
		return halfPtsSz;
	}

	/** True when the field carries its own checked state. */
	public boolean isDefined() {
		return res != RES_UNDEFINED;
	}

	public boolean isCheckBoxSet() {
		// Only iRes 1 reads as set; an undefined field (25) reads as not set, so its state must
		// come from isSetByDefault.
		return res == 1;
	}

	public boolean isSetByDefault() {
		return setByDefault;
	}
}
