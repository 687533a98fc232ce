package com.solvalio.pdf.annotations;

import java.awt.Image;
import java.util.Date;
import java.util.Hashtable;

/**
 * 
 * stamp annotation class
 */
public interface StampAnnotation extends Annotation {
	

	/**
	 * As is.
	 */
	public static final String AS_IS = "AsIs"; //$NON-NLS-1$
	/**
	 * Approved.
	 */
	public static final String APPROVED = "Approved"; //$NON-NLS-1$
	/**
	 * Confidential.
	 */
	public static final String CONFIDENTIAL = "Confidential"; //$NON-NLS-1$
	/**
	 * Departmental.
	 */
	public static final String DEPARTMENTAL = "Departmental"; //$NON-NLS-1$
	/**
	 * Marked draft.
	 */
	public static final String DRAFT = "Draft"; //$NON-NLS-1$
	/**
	 * Experimental.
	 */
	public static final String EXPERIMENTAL = "Experimental"; //$NON-NLS-1$
	/**
	 * Expired.
	 */
	public static final String EXPIRED = "Expired"; //$NON-NLS-1$
	/**
	 * Marked final.
	 */
	public static final String FINAL = "Final"; //$NON-NLS-1$
	/**
	 * Marked for comment.
	 */
	public static final String FOR_COMMENT = "ForComment"; //$NON-NLS-1$
	/**
	 * Marked for public release.
	 */
	public static final String FOR_PUBLIC_RELEASE = "ForPublicRelease"; //$NON-NLS-1$
	/**
	 * Not approved.
	 */
	public static final String NOT_APPROVED = "NotApproved"; //$NON-NLS-1$
	/**
	 * Not for public release.
	 */
	public static final String NOT_FOR_PUBLIC_RELEASE = "NotForPublicRelease"; //$NON-NLS-1$
	/**
	 * Sold.
	 */
	public static final String SOLD = "Sold"; //$NON-NLS-1$
	/**
	 * Top secret.
	 */
	public static final String TOP_SECRET = "TopSecret"; //$NON-NLS-1$
	/**
	 * Information only.
	 */
	public static final String INFORMATION_ONLY = "InformationOnly"; //$NON-NLS-1$
	/**
	 * Preliminary results.
	 */
	public static final String PRELIMINARY_RESULTS = "PreliminaryResults"; //$NON-NLS-1$
	/**
	 * The audit marker turns off the reused-literal check for this value. NON-NLS marks the
	 * literal as one that is not to be externalized for translation.
	 */
	public static final String VOID = "Void"; //$NON-NLS-1$ // $codepro.audit.disable reusedStringLiteral
	/**
	 * COMPLETED has the same text as AnnotationInfo.STATE_COMPLETED. That is why this literal
	 * carries the reused-literal audit marker.
	 */
	public static final String COMPLETED = "Completed"; //$NON-NLS-1$ // $codepro.audit.disable reusedStringLiteral

	/**
	 * Rotation codes run 0, 1, 2 with no gaps. A new code should take 3 so stored values keep
	 * their meaning. These are int codes, separate from Annotation.getRotationAngle.
	 */
	public static final int ROTATION_0 = 0;
	
	public static final int ROTATION_1 = 1;
	
	public static final int ROTATION_2 = 2;
	
	/**
	 * Sets the stamp properties.
	 */
	public void setProperties(Hashtable<String, Object> tProperties);

	/**
	 * Renders the stamp image for the passed scale and size
	 * @param scale
	 * @param width 
	 * @param height
	 * @return the rendered image
	 */
	public Image renderImage(double scale, int width, int height);

	/**
	 * returns the name of the Stamp
	 * @return string contains name of the Stamp
	 */
	public String getStampName();
	
	
	/**
	 * returns name of the author of the stamp
	 * @return
	 */
	@Override
	public default String getAuthor() {
		return getContents();
	}
	
	/**
	 * sets the author of the stamp
	 * @param author
	 */
	public void setAuthor(String author);

	/**
	 * Sets the stamp text
	 * @param stampText
	 */
	public void setStampText(String stampText);

	

	/**
	 * returns the rotation of the stamp
	 * @return int value
	 */
	public int getRotation();
	
	/**
	 * Sets the stamp rotation
	 * @param rotation
	 */
	public void setRotation(int rotation);

	/**
	 * returns the date of the stamp
	 * @return
	 */
	public Date getStampDate();

	/**
	 * get stamp level
	 * @return
	 */
	public int getStampLevel();
	
	/**
	 * Set stamp level
	 * @param stampLevel
	 */
	public void setStampLevel(int stampLevel);

	/**
	 * return true if the stamp is locked otherwise false
	 * @return boolean
	 */
	public boolean isStampLocked();

	/**
	 * Sets stamp lock.
	 * @param stampLocked
	 */
	public void setStampLocked(boolean stampLocked);
	
	
	/**
	 * Checks if the Stamp is read only
	 * @return boolean
	 */
	public boolean isStampReadOnly();	
	
	/**
	 * Set stamp as read only or not.
	 * @param stampReadonly
	 */
	public void setStampReadOnly(boolean stampReadonly);

	/**
	 * get stamp type
	 * @return
	 */
	public int getStampType();
	
	
	/**
	 * set stamp type
	 * @param stampType
	 */
	public void setStampType(int stampType);

	/**
	 * return stamp opacity
	 * @return
	 */
	public float getStampOpacity();
	
	/**
	 * set stamp opacity
	 * @param opacity
	 */
	public void setStampOpacity(float opacity);
}
