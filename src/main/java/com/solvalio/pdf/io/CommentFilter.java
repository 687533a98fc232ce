package com.solvalio.pdf.io;

/**
 * Receives the progress of a long task over the comments of a document, and chooses
 * which comments the task takes (all of them unless accept is overridden).
 */
public interface CommentFilter {
	/** Progress in percent. */
	public void setProgress(int progress);

	/** Progress in percent and a message saying what is being done. */
	public void setProgressAndStatus(int progress, String message);

	/**
	 * update is another name for the progress methods, so implementations provide only setProgress
	 * and setProgressAndStatus.
	 */
	public default void update(int progress) {
		setProgress(progress);
	}

	public default void update(int progress, String message) {
		setProgressAndStatus(progress, message);
	}

	/** True if the task takes this comment. */
	public default boolean accept(Object comment) {
		return true;
	}
}
