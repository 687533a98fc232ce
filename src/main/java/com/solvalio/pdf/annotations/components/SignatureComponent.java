package com.solvalio.pdf.annotations.components;

import com.solvalio.pdf.annotation.FieldWidget;

/**
 * The on-page component of a signature field.
 */
public interface SignatureComponent {

	/**
	 * @return the signature field widget this component shows
	 */
	public FieldWidget getField();
}
