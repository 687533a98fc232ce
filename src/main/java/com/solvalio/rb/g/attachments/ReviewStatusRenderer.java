package com.solvalio.rb.g.attachments;

import com.solvalio.pdf.annotation.IconAnnotation;
import com.solvalio.pdf.annotation.PdfAnnotation;
import com.solvalio.pdf.io.Messages;

/**
 * Tree entry of a review state history: one state annotation shown as "state - author date".
 * Such entries are not selectable in the comments tree.
 */
public class ReviewStatusRenderer {

	private final PdfAnnotation annotation;

	public ReviewStatusRenderer(PdfAnnotation annotation) {
		this.annotation = annotation;
	}

	/**
	 * @return the localized label of a review state such as "Accepted" or "Rejected"; an empty
	 *         text for no state
	 */
	public static String localize(String state) {
		return Messages.getString(state);
	}

	public PdfAnnotation getAnnotation() {
		return annotation;
	}

	@Override
	public String toString() {
		// Without an annotation there is no text.
		if (annotation == null)
			return null;
		// Only icon annotations carry a state; any other kind is shown with a null state.
		String state = annotation instanceof IconAnnotation ? ((IconAnnotation) annotation).getState() : null;
		String text = localize(state) + " - " + (annotation.getTitle() != null ? annotation.getTitle() : "");
		if (annotation.getModifiedDate() != null)
			text += " " + PdfAnnotation.dateFormat.format(annotation.getModifiedDate());
		return text;
	}
}
