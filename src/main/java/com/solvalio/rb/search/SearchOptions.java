/*
 * Holds one search's text and option flags, plus a class-wide DEFAULTS instance. copyDefaultsTo
 * and saveDefaults copy the five flags, but not the search text, between DEFAULTS and a given
 * instance. isSearchChanged compares a candidate search with the stored text and four flags.
 */
package com.solvalio.rb.search;

import com.solvalio.pdf.io.StringUtil;

public class SearchOptions {
	private String searchText = null;
	private boolean matchCase;
	private boolean wholeWords;
	private boolean includeComments;
	/**
	 * Form-field searching starts enabled, while the other flags start false, and DEFAULTS begins
	 * with these same values.
	 */
	private boolean searchFormFields = true;
	private boolean advanced = false;
	
	/**
	 * DEFAULTS is a single static instance shared by every caller of the two static methods, so
	 * saving from one search changes the defaults copied into all later ones.
	 */
	private static final SearchOptions DEFAULTS = new SearchOptions();
	
	public static void copyDefaultsTo(SearchOptions sopts) {
		sopts.matchCase = DEFAULTS.matchCase;
		sopts.wholeWords = DEFAULTS.wholeWords;
		sopts.includeComments = DEFAULTS.includeComments;
		sopts.searchFormFields = DEFAULTS.searchFormFields;
		sopts.advanced = DEFAULTS.advanced;
	}
	
	public static void saveDefaults(SearchOptions sopts) {
		DEFAULTS.matchCase = sopts.matchCase;
		DEFAULTS.wholeWords = sopts.wholeWords;
		DEFAULTS.includeComments = sopts.includeComments;
		DEFAULTS.searchFormFields = sopts.searchFormFields;
		DEFAULTS.advanced = sopts.advanced;
	}

	/**
	 * Detect if the search text or options have changed
	 */
	boolean isSearchChanged(String searchtxt, boolean mcase, boolean words, boolean comments, boolean forms) {
		// The advanced flag is not part of the comparison, so toggling it alone never reports a
		// change.
		if (!StringUtil.isEqual(searchText, searchtxt) || 
				matchCase != mcase ||
				wholeWords != words ||
				includeComments != comments ||
				searchFormFields != forms) {
			return true;
		}
		
		return false;
	}
	
	public String getSearchText() {
		return searchText;
	}
	
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	
	public boolean isMatchCase() {
		return matchCase;
	}
	
	public void setMatchCase(boolean matchCase) {
		this.matchCase = matchCase;
	}
	
	public boolean isWholeWords() {
		return wholeWords;
	}
	
	public void setWholeWords(boolean wholeWords) {
		this.wholeWords = wholeWords;
	}
	
	public boolean isIncludeComments() {
		return includeComments;
	}
	
	public void setIncludeComments(boolean includeComments) {
		this.includeComments = includeComments;
	}
	
	public boolean isSearchFormFields() {
		return searchFormFields;
	}
	
	public void setSearchFormFields(boolean searchFormFields) {
		this.searchFormFields = searchFormFields;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}
}
