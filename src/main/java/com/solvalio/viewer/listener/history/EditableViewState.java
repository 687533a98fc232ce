package com.solvalio.viewer.listener.history;

import com.solvalio.pdf.actions.GotoAction;

/**
 * Location whose x, y and page index can be updated from a go-to action.
 */
public class EditableViewState extends PageLocation {

	/**
	 * The last argument is stored as the location page.
	 */
	public EditableViewState(int pageIndex, int x, int y,
			double scale, int zoom, int locationPage) {
		super(pageIndex, x, y, scale, zoom, locationPage);
	}
	
	/**
	 * Updates the editable GOTO location from the Action passed.
	 * @param action
	 */
	public void update (GotoAction action) {
		// The action's left and top become x and y, and its page's index becomes pageIndex.
		this.x = action.getLeft();
		this.y = action.getTop();
		this.pageIndex = action.getPage().getPageIndex();
	}

	@Override
	public String toString() {
		return "Current" + describe();
	}

}
