package com.solvalio.pdf.annotations;

import java.util.Date;

public interface SquareAnnotation extends Measurable {

	/**
	 * This is the square's date getter, separate from Annotation.getCreationDate3.
	 */
	public default Date getArrowDate() {
		return getCreationTime();
	}

}
