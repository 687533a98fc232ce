package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

/**
 * 
 * Open a web link. URI action opens a uri link 
 * 
 */
public class UriAction extends Action2 {
	private String uri;
	
	public static String DESCRIPTION = Messages.INSTANCE.getString("Openaweblink"); //$NON-NLS-1$
	
	/**
	 * Creates a new URI action with the given uri to open
	 * @param uri
	 */
	public UriAction(String uri) {
		this.uri = uri;
	}
	
	/**
	 * Returns the uri of the action
	 */
	public String getUri() {
		return uri;
	}
	
	/**
	 * Returns the type of the action
	 */
	@Override
	public String getType() {
		return "URI"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the URI action's description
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
		return DESCRIPTION + " " + getUri(); //$NON-NLS-1$
	}
}
