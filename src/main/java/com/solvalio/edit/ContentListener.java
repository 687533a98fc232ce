package com.solvalio.edit;

/**
 * I provide interface to implement by any user interface that wishes to be notified of changes to items on the page.
 *
 */
public interface ContentListener {
	
	/**
	 * Notifies the UI that the current selection was just removed from the parent.
	 */
	public void onSelectionCleared();
	
	/**
	 * Notifies that the UI that the current selection was updated.  This can happen
	 * in response to an insertion, deletion or update of any of the selected items.
	 */
	public void onContentChanged();	

}
