package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

import java.net.URL;
import java.util.List;

/**
 * The SubmitFormAction defines an object encapsulating a SubmitForm action.
 * 
 * @see Action2
 */
public class SubmitFormAction extends Action2 {
	// URL for the form
	private URL url;
	// String representation of URL
	private String urlString;
	// flags indicating representation of data submited
	private int flags;
	// List of the fields to submit
	private List<String> fields;
	//Submit empty fields
	private boolean includeEmpty;

	public static String DESCRIPTION = Messages.INSTANCE.getString("SubmitForm"); //$NON-NLS-1$

	/**
	 * Constructs a new SubmitFormAction with given url and flags
	 * 
	 * @param url
	 * @param flags
	 */
	public SubmitFormAction(URL url, int flags) {
		// Created from a URL, urlString stays null; created from a String, url stays null.
		this.url = url;
		this.flags = flags;
	}

	/**
	 * Constructs a new SubmitFormAction with given url, flags and include empty
	 * parameter.
	 * 
	 * @param url
	 * @param flags
	 * @param includeEmpty
	 */
	public SubmitFormAction(URL url, int flags, boolean includeEmpty) {
		this.url = url;
		this.flags = flags;
		this.includeEmpty = includeEmpty;
	}

	public SubmitFormAction(String url, int flags) {
		this.urlString = url;
		this.flags = flags;
	}

	/**
	 * Returns the string representing the action type
	 */
	@Override
	public String getType() {
		return "SubmitForm"; //$NON-NLS-1$
	}

	/**
	 * Return form action description
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns the URL
	 * 
	 * @return url
	 */
	/** Same as getUrl(). */
	public URL getSubmitUrl() {
		return getUrl();
	}

	/** Same as getUrlString(): the target address as text. */
	public String getSubmitUrlText() {
		return getUrlString();
	}

	public URL getUrl() {
		return url;
	}

	/**
	 * Returns the flags
	 * 
	 * @return flags
	 */
	public int getFlags() {
		return flags;
	}

	/**
	 * Returns the list of fields to submit
	 * 
	 * @return List of field names
	 */
	/** Other names of getFields and setFields. */
	public List<String> getSubmitFields() {
		return getFields();
	}

	public void setSubmitFields(List<String> fields) {
		setFields(fields);
	}

	public List<String> getFields() {
		return fields;
	}

	/**
	 * Sets the list of field names for this submit action
	 * 
	 * @param fields
	 *            List of field names
	 */
	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	/**
	 * Returns the string describing the action
	 */
	@Override
	public String toString() {
		return DESCRIPTION;
	}

	/**
	 * @return the includeEmpty
	 */
	public boolean isIncludeEmpty() {
		return includeEmpty;
	}

	/**
	 * Returns the string representation of the URL
	 */
	public String getUrlString() {
		return urlString;
	}

	/** Same as getFields(). */
	public List<String> getFieldNames() {
		return getFields();
	}

	/** Same as setFields(). */
	public void setFieldNames(List<String> fields) {
		setFields(fields);
	}

	/** Same as getFlags(). */
	public int getSubmitFlags() {
		return getFlags();
	}
}
