/*
 * Maps the anchor of a docx4j text body properties element to a Placement side.
 */
package com.solvalio.drawing.dml;

import com.solvalio.drawing.model.Placement;
import org.docx4j.dml.CTTextBodyProperties;
import org.docx4j.dml.STTextAnchoringType;

public class TextBodyProperties implements Placement {
	
	private CTTextBodyProperties bodyProperties;

	public TextBodyProperties(CTTextBodyProperties bodyProperties) {
		this.bodyProperties = bodyProperties;
	}

	@Override
	public Side getPlacement() {
		STTextAnchoringType anchor = bodyProperties.getAnchor();
		// Unlike TableCell2, a missing anchor gives null here instead of a default.
		if (anchor == null) return null;
		
		switch (anchor) {
		case CTR:
			return Side.CENTER;
		case B:
			return Side.BOTTOM;
		// T, JUST, DIST and any other value all map to TOP.
		default:
			return Side.TOP;
		}
	}

}
