package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

/**
 * 
 * Launch action is an action to open a file.
 * 
 */
public class LaunchAction extends Action2 {
	private String fileName;
	/**
	 * Defaults to 0, so isOpenFlag is false unless 1 is set.
	 */
	private int openFlag;

	public static String DESCRIPTION = Messages.INSTANCE.getString("Openfile"); //$NON-NLS-1$

	/**
	 * Creates a Launch action with the given fileName
	 */
	public LaunchAction(String fileName) {
		this.fileName = fileName;
	}

	public LaunchAction(String fileName, int openFlag) {
		this.fileName = fileName;
		this.openFlag = openFlag;
	}

	/**
	 * Returns the filename of the launch action
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the type of a launch action
	 */
	@Override
	public String getType() {
		return "Launch"; //$NON-NLS-1$
	}

	/**
	 * Returns the description of launch action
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
		return DESCRIPTION + " " + getFileName(); //$NON-NLS-1$
	}

	/**
	 * @param value
	 *            the open flag to set
	 */
	public void setOpenFlag(boolean value) {
		openFlag = value ? 1 : 0;
	}

	/**
	 * Only the value 1 counts as true; other ints stored through setOpenFlag(int) read as false.
	 */
	public Boolean isOpenFlag() {
		if (openFlag == 1)
			return true;
		else
			return false;
	}

	/**
	 * @param fitToWindow
	 *            the open flag to set
	 */
	public void setOpenFlag(int fitToWindow) {
		this.openFlag = fitToWindow;
	}

	/**
	 * @return the open flag
	 */
	/** Other name of getOpenFlag. */
	public int getLaunchMode() {
		return getOpenFlag();
	}

	public int getOpenFlag() {
		return openFlag;
	}

	/** Same as getFileName(). */
	public String getLaunchFile() {
		return getFileName();
	}

	/** Same as setOpenFlag(int); the setter of getLaunchMode. */
	public void setLaunchMode(int mode) {
		setOpenFlag(mode);
	}
}
