/*
 * Reads and writes the entries of a document's viewer preferences. These are flags for hiding
 * viewer controls and for fitting or centring the window, name values for page mode, reading
 * direction, print scaling and duplex, and the number of copies. Getters declare no exception,
 * while each setter declares PDFException.
 */
package com.solvalio.pdf;

/**
 * The viewer preferences of a document (its ViewerPreferences dictionary).
 */
public interface DocumentViewPrefs {
	public boolean getHideToolbar();
	public void setHideToolbar(boolean hideToolbar) throws PDFException;
	public boolean getHideMenubar();
	public void setHideMenubar(boolean hideMenubar) throws PDFException;
	public boolean getHideWindowUI();
	public void setHideWindowUI(boolean hideWindowUI) throws PDFException;
	public boolean getFitWindow();
	public void setFitWindow(boolean fitWindow) throws PDFException;
	public boolean getCenterWindow();
	public void setCenterWindow(boolean centerWindow) throws PDFException;
	public boolean getDisplayDocTitle();
	public void setDisplayDocTitle(boolean displayDocTitle) throws PDFException;
	/**
	 * Name-valued entries are passed as plain strings, such as L2R or R2L for the direction.
	 */
	public String getNonFullScreenPageMode();
	public void setNonFullScreenPageMode(String nonFullScreenPageMode) throws PDFException;
	public String getDirection();
	public void setDirection(String direction) throws PDFException;
	public String getPrintScaling();
	public void setPrintScaling(String printScaling) throws PDFException;
	public String getDuplex();
	public void setDuplex(String duplex) throws PDFException;
	public boolean getPickTrayByPDFSize();
	public void setPickTrayByPDFSize(boolean pickTrayByPDFSize) throws PDFException;
	/**
	 * The number of copies to preset for printing.
	 */
	public int getNumCopies();
	public void setNumCopies(int numCopies) throws PDFException;
}
