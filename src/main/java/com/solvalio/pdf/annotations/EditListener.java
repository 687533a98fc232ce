package com.solvalio.pdf.annotations;

import com.solvalio.graphics.PdfPage;

/**
 * Told when the user changes the review state of an annotation.
 */
public interface EditListener {

	/**
	 * Mark or unmark an annotation with a checkmark.
	 * @param ann the annotation
	 * @param value true to mark, false to unmark
	 * @param page the page of the annotation
	 */
	void setMarked(Annotation ann, boolean value, PdfPage page);

	/**
	 * Set the review state of an annotation.
	 * @param ann the annotation
	 * @param state the new state
	 * @param page the page of the annotation
	 */
	void setReviewState(Annotation ann, String state, PdfPage page);
}
