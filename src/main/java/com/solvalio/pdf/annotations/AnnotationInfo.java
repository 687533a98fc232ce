/*
 * Describes one review entry on an annotation through three abstract getters: creation date,
 * author and subject. The review-named defaults only forward to them, and five STATE_* strings are
 * declared as constants.
 */
package com.solvalio.pdf.annotations;

import java.util.Date;

public interface AnnotationInfo {

	public static final String STATE_NONE = "None";
	public static final String STATE_ACCEPTED = "Accepted";
	public static final String STATE_REJECTED = "Rejected";
	public static final String STATE_CANCELLED = "Cancelled";
	public static final String STATE_COMPLETED = "Completed";

	public abstract Date getCreationDate();

	public abstract String getAuthor();

	public abstract String getSubject();

	public default Date getReviewDate() {
		return getCreationDate();
	}

	/**
	 * @return String
	 */
	public default String getReviewer() {
		return getAuthor();
	}

	/**
	 * @return String
	 */
	public default String getReviewStatus() {
		return getSubject();
	}

}
