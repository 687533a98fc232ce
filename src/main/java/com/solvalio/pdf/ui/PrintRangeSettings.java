/*
 * Holds print choices on top of PrintSettings: the range type, a scale factor, a selection-only
 * flag, a profile name and a list of page ranges. Setters store values as given, without checking
 * them against each other or against the range constants.
 */
package com.solvalio.pdf.ui;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.io.PageRange;

import java.util.List;
import java.util.Vector;

public class PrintRangeSettings extends PrintSettings {
	
	/**
	 * Allowed values for rangeType; new settings start at ALL_PAGES.
	 */
	public final static String ALL_PAGES = "AllPages"; //$NON-NLS-1$	
	public final static String CURRENT_PAGE = "CurrentPage"; //$NON-NLS-1$
	public final static String CURRENT_VIEW = "CurrentView"; //$NON-NLS-1$
	public final static String SELECTED_PAGES = "SelectedPages"; //$NON-NLS-1$
	public final static String PAGE_RANGE = "PageRange"; //$NON-NLS-1$

	private String rangeType = ALL_PAGES;
	/**
	 * Defaults: scale 1.0, selection-only off, and profile "Default".
	 */
	private double scale = 1.0;
	private boolean selectionOnly = false;
	private String profileName = "Default";

	/**
	 * Starts as an empty Vector. setPages stores the caller's list reference and getPages returns
	 * that same list, so a caller's changes to it show up here.
	 */
	private List<PageRange> pages = new Vector<PageRange> ();
	
	public PrintRangeSettings() {
		super();
	}
	
	/**
	 * Passes the four dialog and print-service flags unchanged to PrintSettings.
	 */
	public PrintRangeSettings(boolean showPrintDialog, boolean showCancelButton, boolean usePrintService, boolean showPageFormat) {
		super(showPrintDialog, showCancelButton, usePrintService, showPageFormat);
	}
	
	public void setRangeType(String rangeType) {
		this.rangeType = rangeType;
	}

	public String getRangeType() {
		return rangeType;
	}

	public void setPages(List<PageRange> pages) {
		this.pages = pages;
	}

	public List<PageRange> getPages() {
		return pages;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setSelectionOnly(boolean selectionOnly) {
		this.selectionOnly = selectionOnly;
		
	}

	public boolean isSelectionOnly() {
		return selectionOnly;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}
}
