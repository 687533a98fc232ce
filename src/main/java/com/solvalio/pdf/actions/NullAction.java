/*
 * Placeholder action typed Null, whose description and string form share one localized message.
 */
package com.solvalio.pdf.actions;

import com.solvalio.pdf.io.Messages;

public class NullAction extends Action2 {

	/**
	 * Read from Messages once, when the class loads.
	 */
	public static String DESCRIPTION = Messages.INSTANCE.getString("UnknownAction"); //$NON-NLS-1$

	@Override
	public String getType() {
		return "Null"; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return DESCRIPTION;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

}
