/*
 * Stands for having no bullet: it reports enabled, and an empty name at every index.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ValueLookup;

public class NoBullet implements ValueLookup {

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public String getNameAt(int index) {
		return "";
	}

}
