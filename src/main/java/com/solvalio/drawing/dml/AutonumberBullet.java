/*
 * Wraps a DrawingML autonumber bullet. It exposes the numbering scheme as the schema's string
 * value and builds list labels from a plain index.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.ValueLookup;
import org.docx4j.dml.CTTextAutonumberBullet;
import org.docx4j.dml.STTextAutonumberScheme;

public class AutonumberBullet implements ValueLookup {

	private CTTextAutonumberBullet bullet;

	public AutonumberBullet(CTTextAutonumberBullet bullet) {
		this.bullet = bullet;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	public String getScheme() {
		
		STTextAutonumberScheme type = bullet.getType();
		if (type != null) {
			return type.value();
		}
		
		
		return null;
	}

	@Override
	public String getNameAt(int index) {
		// The label is the index followed by a period, so 3 gives "3.".
		return index + ".";
	}
}
