package com.solvalio.pdf.annotations;

import java.util.Date;

public interface CircleAnnotation extends Measurable {
	/**
	 * This is the circle's own date getter, a separate method from Annotation.getLastModifiedDate.
	 */
	public default Date getCircleDate() {
		return getCreationTime();
	}
}
