/*
 * Derives allowed actions from a /P permissions integer by testing four bits, each of which
 * controls a pair of related rights.
 */
package com.solvalio.pdf.crypto;

import com.solvalio.pdf.permissions.PasswordPermissions;

/**
 * PdfPermissions sets its permissions from the bits of a /P permissions flag value.
 *
 */
public class PdfPermissions extends PasswordPermissions
{

	/**
	 * Default constructor for a PdfPermissions object
	 */
	public PdfPermissions ()
	{
		super ();
	}

	public PdfPermissions (boolean tf)
	{
		super (tf);
	}

	public PdfPermissions (int perm, boolean grant40bitOnly)
	{
		super (perm, grant40bitOnly);
	}
	
	/**
	 * Each pair is first set to allowed and then revoked when its bit is clear, so no earlier
	 * state survives a call. Example: flag 44 has bits 4, 8 and 32 set and 16 clear, so only the
	 * two text-extraction rights end up revoked.
	 */
	@Override
	public void setPermFlag (int iPermFlag)
	{
		setPrintAllowed(true);
		setPrintHighResAllowed(true);
		if ((iPermFlag & 4) == 0)
		{
			setPrintAllowed(false);
			setPrintHighResAllowed(false);
		}
		
		setChangeDocumentAllowed(true);
		setAssembleDocumentAllowed(true);
		if ((iPermFlag & 8) == 0)
		{
			setChangeDocumentAllowed(false);
			setAssembleDocumentAllowed(false);
		}
		
		setExtractTextGraphicsAllowed(true);
		setExtractTextGraphicsForAccessibilityAllowed(true);
		if ((iPermFlag & 16) == 0)
		{
			setExtractTextGraphicsAllowed(false);
			setExtractTextGraphicsForAccessibilityAllowed(false);
		}
		
		setModifyAnnotsAllowed(true);
		setFillFormFieldsAllowed(true);
		if ((iPermFlag & 32) == 0)
		{
			setModifyAnnotsAllowed(false);
			setFillFormFieldsAllowed(false);
		}
	}
}
