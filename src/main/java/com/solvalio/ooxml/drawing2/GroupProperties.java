/*
 * Exposes a group shape's xfrm as placement bounds and rotation, wrapping it in a GroupTransform
 * when the element is present.
 */
package com.solvalio.ooxml.drawing2;

import com.solvalio.ooxml.drawing.Placement;
import com.solvalio.ooxml.drawing.ShapeBounds;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTGroupTransform2D;

public class GroupProperties implements Placement {
	private ShapeBounds transform;
	public GroupProperties(CTGroupShapeProperties properties) {
		CTGroupTransform2D groupTransform = properties.getXfrm();
		if (groupTransform != null) {
			 // Without an xfrm element the bounds are null and getRotation reports no
			 // rotation.
			 transform = new GroupTransform(groupTransform);
		}
	}

	@Override
	public ShapeBounds getBounds() {
		return transform;
	}

	@Override
	public float getRotation() {
		// Rotation falls back to 0 when there is no transform.
		return transform == null ? 0f : transform.getRotation();
	}

}
