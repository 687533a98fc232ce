package com.solvalio.viewer.listener;

/**
 * Interface for objects that can navigate back and forward.
 */
public interface NavigationHistory {
	/**
	 * @return true if "forward" operation is available.
	 */
	boolean hasBack();

	/**
	 * @return true if "back" operation is available.
	 */
	boolean hasForward();
	
	/**
	 * Clear the forward history
	 */
	void clearForward();
}
