package com.solvalio.db;

import com.solvalio.db.document.PageInfo;

/**
 * The PreflightListener receives progress and status information during the
 * processing parts of the Preflight analysis and conversion tasks.
 *
 */
public interface PreflightListener {

	/**
	 * Notifies the listener of progress.
	 * 
	 * @param index the index of the current unit
	 * @param count the total units expected
	 * @param message a status message
	 */
	void reportProgress(int index, int count, String message);
	
	/**
	 * Check if the operation has been cancelled by the user.
	 * 
	 * @return <code>true</code> if the operation has been cancelled and no
	 * further processing should occur -- <code>false</code> if processing
	 * should continue normally.
	 */
	boolean isCancelled();
	
	/**
	 * Report the result of processing by a Profile.
	 * 
	 * @param info the information to display
	 */
	void onResult(PageInfo info);
}
