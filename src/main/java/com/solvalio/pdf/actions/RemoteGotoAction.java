package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

/**
 * 
 * RemoteGotoAction represents a goto action to a page in another file. The
 * action can specify the page number in the file
 * 
 */
public class RemoteGotoAction extends Action2 {
	private String fileName;
	private int pageIndex;
	private String destination;

	public static String DESCRIPTION = Messages.INSTANCE.getString("Gotoapageinanotherdocument"); //$NON-NLS-1$
	private int fitToWindow;
	private int newWindow;

	/**
	 * Creates a new GotoRemote action with given filename and page number
	 * 
	 * @param fileName
	 *            filename of the document the action wants to link
	 * @param pageIndex
	 *            page number in the destination document
	 */
	public RemoteGotoAction(String fileName, int pageIndex) {
		// New actions default to newWindow 0 and fitToWindow 1, which isFitToWindow reports as
		// true.
		newWindow = 0;
		fitToWindow = 1;
		destination = null;
		this.fileName = fileName;
		this.pageIndex = pageIndex;
	}

	/**
	 * Creates a new GotoRemote action with given filename and page number. In
	 * addition it specifies the new window value
	 * 
	 * @param fileName
	 *            filename of the document the action wants to link
	 * @param pageIndex
	 *            page number in the destination document
	 * @param newWindow
	 *            the new window value
	 */
	public RemoteGotoAction(String fileName, int pageIndex, int newWindow) {
		// The default of 0 is overwritten at the end by the newWindow argument.
		this.newWindow = 0;
		fitToWindow = 1;
		destination = null;
		this.fileName = fileName;
		this.pageIndex = pageIndex;
		this.newWindow = newWindow;
	}

	/**
	 * Creates a new GotoRemote action with given filename and a named
	 * destination instead of a page number
	 * 
	 * @param fileName
	 *            filename of the document the action wants to link
	 * @param destination
	 *            named destination in the destination document
	 */
	public RemoteGotoAction(String fileName, String destination) {
		// No page index is set here, so it stays 0; toString uses the destination instead because
		// it is not null.
		newWindow = 0;
		fitToWindow = 1;
		this.destination = null;
		this.fileName = fileName;
		this.destination = destination;
	}

	/**
	 * @return the pageIndex
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * @return the fileName where the document exists
	 */
	/** Same as getFileName(). */
	public String getRemoteFile() {
		return getFileName();
	}

	/** Same as getNewWindow(): how the other document is opened. */
	public int getOpenMode() {
		return getNewWindow();
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "GoToR"; //$NON-NLS-1$
	}

	/**
	 * Returns description of the Remote Goto Action
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns the string describing the action
	 */
	@Override
	public String toString() {
		// A named destination takes precedence over the page index when both are set.
		if (destination != null)
			return Messages.INSTANCE.getString("Destination") + ": " + destination + " " + Messages.INSTANCE.getString("indocument") + " " + getFileName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The page index is printed as stored, with no +1, unlike GotoAction which adds one.
		return Messages.INSTANCE.getString("Gotopage") + " " + getPageIndex() + " " + Messages.INSTANCE.getString("indocument") + " " + getFileName(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the newWindow
	 */
	public int getNewWindow() {
		return newWindow;
	}

	/**
	 * @param newWindow
	 *            the newWindow to set
	 */
	public void setNewWindow(int newWindow) {
		this.newWindow = newWindow;
	}

	/**
	 * @param fitToWindow
	 *            the fitToWindow to set
	 */
	public void setFitToWindow(boolean fitToWindow) {
		this.fitToWindow = fitToWindow ? 1 : 0;
	}

	/**
	 * Only the value 1 counts as true; any other int stored through setFitToWindow(int) reads as
	 * false.
	 */
	public boolean isFitToWindow() {
		if (fitToWindow == 1)
			return true;
		else
			return false;
	}

	/**
	 * @param fitToWindow
	 *            the fitToWindow to set
	 */
	public void setFitToWindow(int fitToWindow) {
		this.fitToWindow = fitToWindow;
	}

	/**
	 * @return the fitToWindow
	 */
	/** Same as getFitToWindow(): the fit mode of the destination (0 = keep zoom). */
	public int getFitType() {
		return getFitToWindow();
	}

	public int getFitToWindow() {
		return fitToWindow;
	}

	/**
	 * @param destination
	 *            the destination to set
	 */
	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * @return the destination
	 */
	/** Other name of getDestination. */
	public String getRemoteDestination() {
		return getDestination();
	}

	public String getDestination() {
		return destination;
	}

	/** Same as getPageIndex(). */
	public int getRemotePageNumber() {
		return getPageIndex();
	}

	/** Same as setNewWindow(); the setter of getOpenMode. */
	public void setOpenMode(int mode) {
		setNewWindow(mode);
	}
}
