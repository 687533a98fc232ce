package com.solvalio.pdf.annotations;

import java.util.Date;

public interface SquareAnnotation extends Measurable {

	/**
	 * This is the square's date getter, separate from Annotation.getLastModifiedDate.
	 */
	public default Date getArrowDate() {
		return getCreationTime();
	}

}
